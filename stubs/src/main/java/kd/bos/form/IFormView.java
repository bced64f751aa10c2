// Stand-in for the host platform: an open form as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.events.OperationResult;

public interface IFormView {
    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showMessage(String message);

    FormShowParameter getFormShowParameter();

    void setVisible(Boolean visible, String... keys);

    IFormView getParentView();

    IDataModel getModel();

    IPageCache getPageCache();

    void close();

    OperationResult invokeOperation(String operateKey);

    void showForm(FormShowParameter parameter);

    <T extends Control> T getControl(String key);

    void returnDataToParent(Object data);

    String getPageId();

    <T> T getService(Class<T> type);
}
