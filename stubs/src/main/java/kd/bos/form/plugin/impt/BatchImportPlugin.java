// Stand-in for the host platform: the import form's plug-in; on new data the host asks it for the import defaults.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.form.FormView;

public class BatchImportPlugin extends AbstractFormPlugin {
    @Override
    public void afterCreateNewData(EventObject e) {
        getModel().setValue("importtype", getDefaultImportType());
        getModel().setValue("keyfields", getDefaultKeyFields());
        getModel().setValue("isforcebatch", isForceBatch());
        ((FormView) getView()).setEnable(Boolean.FALSE, getDefaultLockUIs().toArray(new String[0]));
    }

    public String getDefaultImportType() {
        return "new";
    }

    public List<String> getDefaultLockUIs() {
        return new ArrayList<>();
    }

    public String getDefaultKeyFields() {
        return "number";
    }

    protected boolean isForceBatch() {
        return false;
    }
}
