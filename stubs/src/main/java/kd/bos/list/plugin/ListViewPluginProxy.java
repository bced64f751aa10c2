// Stand-in for the host platform: the plug-ins of an open list; fires the tree events to the tree list plug-ins.
package kd.bos.list.plugin;

import java.util.EventObject;
import java.util.List;
import java.util.function.Consumer;

import kd.bos.form.control.events.RefreshNodeEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.list.ITreeListView;
import kd.bos.list.events.BuildTreeListFilterEvent;

public class ListViewPluginProxy extends FormViewPluginProxy {
    public ListViewPluginProxy(List<AbstractFormPlugin> plugins) {
        super(plugins);
    }

    /** The list view keeps its tree list view itself; nothing here reads it. */
    public void setTreeListView(ITreeListView treeListView) {
    }

    private void fire(Consumer<AbstractTreeListPlugin> event) {
        plugins.stream().filter(p -> p instanceof AbstractTreeListPlugin).forEach(p -> event.accept((AbstractTreeListPlugin) p));
    }

    public void fireInitializeTree() {
        fire(p -> p.initializeTree(new EventObject(this)));
    }

    public void fireSetCustomerParam() {
        fire(p -> p.setCustomerParam(new EventObject(this)));
    }

    public void fireInitTreeToolbar() {
        fire(p -> p.initTreeToolbar(new EventObject(this)));
    }

    public void fireTreeToolbarClick(EventObject e) {
        fire(p -> p.treeToolbarClick(e));
    }

    public void fireRefreshNode(RefreshNodeEvent e) {
        fire(p -> p.refreshNode(e));
    }

    public void fireBuildTreeListFilter(BuildTreeListFilterEvent e) {
        fire(p -> p.buildTreeListFilter(e));
    }
}
