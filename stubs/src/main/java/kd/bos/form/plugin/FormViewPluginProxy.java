// Stand-in for the host platform: the plug-ins of an open form.
package kd.bos.form.plugin;

import java.util.List;

public class FormViewPluginProxy {
    protected final List<AbstractFormPlugin> plugins;

    public FormViewPluginProxy(List<AbstractFormPlugin> plugins) {
        this.plugins = plugins;
    }

    public List<AbstractFormPlugin> getPlugIns() {
        return plugins;
    }
}
