// Stand-in for the host platform's form view.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.operate.OperateOption;
import kd.bos.entity.operate.result.OperationResult;

public interface IFormView {

    <T> T getControl(String key);

    IDataModel getModel();

    <T extends FormShowParameter> T getFormShowParameter();

    String getPageId();

    String getEntityId();

    IFormView getParentView();

    IFormView getView(String pageId);

    IPageCache getPageCache();

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    /** A message box with links; choosing a link answers CUSTOM to the listener. */
    void showMessage(String message, java.util.List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener listener);

    /** Makes controls built at runtime reachable by their keys. */
    void createControlIndex(java.util.List<kd.bos.form.control.Control> controls);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showConfirm(String message, MessageBoxOptions options);


    void showSuccessNotification(String message);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enabled, String... keys);

    void updateView();

    void updateView(String key);

    void updateControlMetadata(String key, Map<String, Object> metadata);

    void returnDataToParent(Object data);

    void close();

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    void showLoading(kd.bos.dataentity.entity.LocaleString text);

    void hideLoading();

    void sendFormAction(IFormView view);

    OperationResult invokeOperation(String operationKey);

    OperationResult invokeOperation(String operationKey, OperateOption option);

    Map<String, Object> getCustomParams();

    void cacheFormShowParameter();

    <T> T getService(Class<T> serviceClass);

    void showFieldTip(FieldTip fieldTip);
}
