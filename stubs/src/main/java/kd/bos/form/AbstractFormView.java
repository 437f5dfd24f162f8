// Stand-in for the host platform's form view: it runs the plug-ins' events and records what it shows.
package kd.bos.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.OperateOption;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.cache.PageCache;
import standin.Host;

public abstract class AbstractFormView implements IFormView {

    protected FormShowParameter formShowParameter;
    protected String formNumber;
    protected String entityId;
    protected AbstractFormView parentView;
    protected AbstractFormDataModel model;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final PageCache pageCache = new PageCache();

    // what the view has shown, read by the host's caller
    private final List<String> messages = new ArrayList<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<AbstractFormView> openedViews = new ArrayList<>();
    private final Map<String, Boolean> visible = new LinkedHashMap<>();
    private final Map<String, Boolean> enabled = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> controlMetadata = new LinkedHashMap<>();
    private final Map<String, String> fieldTips = new LinkedHashMap<>();
    private final Map<String, Object[]> clientProperties = new LinkedHashMap<>();
    private Object returnData;
    private boolean closed;

    public void init(FormShowParameter parameter, String number, String entity, AbstractFormView parent,
                     AbstractFormDataModel dataModel) {
        this.formShowParameter = parameter;
        this.formNumber = number;
        this.entityId = entity;
        this.parentView = parent;
        this.model = dataModel;
        if (parameter.getPageId() == null) {
            parameter.setPageId(number + "-" + Host.nextPageNumber());
        }
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, k -> {
            kd.bos.form.events.OnGetControlArgs args = new kd.bos.form.events.OnGetControlArgs(this, k);
            plugins.forEach(plugin -> plugin.onGetControl(args));
            if (args.getControl() != null && !Host.registry().getProperty(formNumber + ".controls", "").contains(k + ":")) {
                return args.getControl();
            }
            Control control = Host.newControl(formNumber, k);
            if (control != null) {
                control.setKey(k);
                control.setView(this);
            }
            return control;
        });
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends FormShowParameter> T getFormShowParameter() {
        return (T) formShowParameter;
    }

    @Override
    public String getPageId() {
        return formShowParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return entityId;
    }

    public String getFormNumber() {
        return formNumber;
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getView(String pageId) {
        for (AbstractFormView view : openedViews) {
            if (view.getPageId().equals(pageId)) {
                return view;
            }
        }
        return parentView != null && parentView.getPageId().equals(pageId) ? parentView : null;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        parameter.setParentPageId(getPageId());
        if (parameter.getParentFormId() == null) {
            parameter.setParentFormId(formNumber);
        }
        Host.deliver(parameter.getCustomParams());
        shownForms.add(parameter);
        String number = parameter.getFormId();
        if (parameter instanceof ListShowParameter && !Host.isRegistered(number)) {
            number = ((ListShowParameter) parameter).getBillFormId();
        }
        if (Host.isRegistered(number)) {
            String target = parameter.getOpenStyle().getTargetKey();
            // a page shown in a container takes the place of the page shown there before
            openedViews.removeIf(v -> parameter.getOpenStyle().getShowType() == ShowType.InContainer && target != null
                    && target.equals(v.getFormShowParameter().getOpenStyle().getTargetKey()));
            openedViews.add(Host.open(parameter, this));
        }
    }

    /**
     * Messages are only added to the messages list here, whereas the platform shows them to the
     * user on the client.
     */
    @Override
    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options) {
        messages.add("confirm: " + message);
    }

    @Override
    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        messages.add("success: " + message);
    }

    /**
     * Visible and enabled flags are only stored per key here, whereas the platform applies them to
     * the client's controls.
     */
    @Override
    public void setVisible(Boolean value, String... keys) {
        for (String key : keys) {
            visible.put(key, value);
        }
    }

    @Override
    public void setEnable(Boolean value, String... keys) {
        for (String key : keys) {
            enabled.put(key, value);
        }
    }

    /**
     * Both updateView overloads do nothing here, whereas the platform refreshes the client's
     * display from the model's current values.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        controlMetadata.put(key, metadata);
    }

    @Override
    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Sends another view's pending actions to the client: nothing to send in-process. */
    @Override
    public void sendFormAction(IFormView view) {
    }

    /**
     * The message type is ignored here and links appear only as their text in brackets, whereas
     * the platform shows a message box of that type with clickable links.
     */
    @Override
    public void showMessage(String message, List<MessageBoxLink> links, MessageTypes type, ConfirmCallBackListener listener) {
        StringBuilder text = new StringBuilder(message);
        links.forEach(link -> text.append(" [").append(link.getText()).append("]"));
        messages.add("message: " + text);
        confirms.add(listener);
    }

    @Override
    public void createControlIndex(List<Control> runtimeControls) {
        for (Control control : runtimeControls) {
            control.setView(this);
            controls.put(control.getKey(), control);
        }
    }

    @Override
    public void close() {
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeClosed(event);
        }
        if (event.isCancel() || closed) {
            return;
        }
        closed = true;
        CloseCallBack callBack = formShowParameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof IFormPlugin) {
            ((IFormPlugin) callBack.getPlugin()).closedCallBack(
                    new ClosedCallBackEvent(this, callBack.getActionId(), returnData));
        }
    }

    @Override
    public OperationResult invokeOperation(String operationKey) {
        return invokeOperation(operationKey, OperateOption.create());
    }

    @Override
    public OperationResult invokeOperation(String operationKey, OperateOption option) {
        FormOperate operate = new FormOperate(operationKey, option);
        operate.setListSelectedData(operationSelection());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        before.setListSelectedData(operationSelection());
        for (IFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        OperationResult result;
        if (before.isCancel()) {
            // a cancelled operation doesn't run: no after-operation event either
            result = new OperationResult();
            result.setSuccess(false);
            return result;
        }
        result = Host.operate(entityId, operationKey, option, operationTargets());
        result.getErrors().forEach(error -> messages.add("error: " + error));
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operationKey, result);
        for (IFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        return result;
    }

    /** The rows an operation of this view runs from when it is a list (a form: none). */
    protected kd.bos.entity.datamodel.ListSelectedRowCollection operationSelection() {
        return null;
    }

    /** The data entities an operation of this view runs on: the form's data (a list: its selected rows). */
    protected kd.bos.dataentity.entity.DynamicObject[] operationTargets() {
        return new kd.bos.dataentity.entity.DynamicObject[]{model.getDataEntity()};
    }

    /** The show parameter is kept in memory: nothing to write back. */
    @Override
    public void cacheFormShowParameter() {
    }

    @Override
    public Map<String, Object> getCustomParams() {
        return formShowParameter.getCustomParams();
    }

    /** The view's services: the client proxy reads the entry grids' selections. */
    @Override
    public <T> T getService(Class<T> serviceClass) {
        if (serviceClass == IClientViewProxy.class) {
            return serviceClass.cast(new kd.bos.mvc.form.ClientViewProxy(this));
        }
        // Every service class other than IClientViewProxy throws here, whereas the platform view
        // also serves others, such as IPageCache.
        throw new IllegalArgumentException("no service " + serviceClass.getName());
    }

    /** The client proxy: entry grid selections; client-side properties set are kept as "key.property". */
    public IClientViewProxy getClientProxy() {
        return new IClientViewProxy() {
            @Override
            public EntryState getEntryState(String entryKey) {
                return getService(IClientViewProxy.class).getEntryState(entryKey);
            }

            @Override
            public void setEntryProperty(String key, String property, Object[] values) {
                clientProperties.put(key + "." + property, values);
            }
        };
    }

    public Map<String, Object[]> getClientProperties() {
        return clientProperties;
    }

    private final List<ConfirmCallBackListener> confirms = new ArrayList<>();

    /** Shows a confirm box: recorded as "confirm: ..." until the user answers it (answerConfirm). */
    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add("confirm: " + message);
        confirms.add(listener);
    }

    /**
     * The loading mask is neither shown nor hidden here, whereas the platform shows and hides it
     * on the client.
     */
    @Override
    public void showLoading(kd.bos.dataentity.entity.LocaleString text) {
    }

    @Override
    public void hideLoading() {
    }

    // ---- what a user does (called by the host's caller)

    /** Answers the oldest open confirm box: the plug-ins get its call-back id and the answer. */
    public void answerConfirm(MessageBoxResult result) {
        if (confirms.isEmpty()) {
            return;
        }
        String callBackId = confirms.remove(0).getCallBackId();
        for (IFormPlugin plugin : new ArrayList<>(plugins)) {
            plugin.confirmCallBack(new kd.bos.form.events.MessageBoxClosedEvent(this, callBackId, result));
        }
    }

    public void click(String key) {
        Control control = getControl(key);
        for (ClickListener listener : control.getClickListeners()) {
            listener.click(new EventObject(control));
        }
    }

    public void itemClick(String toolbarKey, String itemKey) {
        Control toolbar = getControl(toolbarKey);
        kd.bos.form.control.events.BeforeItemClickEvent before =
                new kd.bos.form.control.events.BeforeItemClickEvent(toolbar, itemKey, itemKey);
        for (ItemClickListener listener : toolbar.getItemClickListeners()) {
            listener.beforeItemClick(before);
        }
        if (before.isCancel()) {
            return;
        }
        String entryKey = Host.registry().getProperty(formNumber + ".toolbar." + toolbarKey);
        if (entryKey != null) {
            entryOperation(entryKey, itemKey);
        }
        for (ItemClickListener listener : toolbar.getItemClickListeners()) {
            listener.itemClick(new ItemClickEvent(toolbar, itemKey, itemKey));
        }
    }

    /** The platform's own items of an entry's toolbar: delete, move up or down the grid's selected rows. */
    private void entryOperation(String entryKey, String itemKey) {
        kd.bos.form.control.EntryGrid grid = getControl(entryKey);
        int[] rows = grid.getSelectRows();
        java.util.List<kd.bos.dataentity.entity.DynamicObject> entry = model.getEntryEntity(entryKey);
        int[] moved = rows.clone();
        if ("deleteentry".equals(itemKey)) {
            model.deleteEntryRows(entryKey, rows);
            moved = new int[0];
        } else if ("moveentryup".equals(itemKey) && rows.length > 0 && rows[0] > 0) {
            for (int i = 0; i < rows.length; i++) {
                java.util.Collections.swap(entry, rows[i] - 1, rows[i]);
                moved[i] = rows[i] - 1;
            }
        } else if ("moveentrydown".equals(itemKey) && rows.length > 0 && rows[rows.length - 1] < entry.size() - 1) {
            for (int i = rows.length - 1; i >= 0; i--) {
                java.util.Collections.swap(entry, rows[i], rows[i] + 1);
                moved[i] = rows[i] + 1;
            }
        }
        grid.selectRows(moved, moved.length > 0 ? moved[0] : -1);
    }

    public void selectTab(String tabKey, String pageKey) {
        Control tab = getControl(tabKey);
        if (tab instanceof kd.bos.form.container.Tab) {
            ((kd.bos.form.container.Tab) tab).activeTab(pageKey);
        }
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof TabSelectListener) {
                ((TabSelectListener) plugin).tabSelected(new TabSelectEvent(tab, pageKey));
            }
        }
    }

    /** Opens the F7 of a basedata field: before-select listeners may cancel; else the picked value is set. */
    public boolean pickF7(String fieldKey, Object picked, int row) {
        Control field = getControl(fieldKey);
        BeforeF7SelectEvent event = openF7(fieldKey, row);
        if (event.isCancel()) {
            return false;
        }
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : picked instanceof java.util.Collection ? (java.util.Collection<?>) picked : java.util.Collections.singletonList(picked)) {
            rows.add(new ListSelectedRow(pk instanceof Number ? (Object) ((Number) pk).longValue() : pk));
        }
        if (!(picked instanceof java.util.Collection)) {
            if (row >= 0) {
                model.setValue(fieldKey, picked, row);
            } else {
                model.setValue(fieldKey, picked);
            }
        } else if (field instanceof kd.bos.form.field.MulBasedataEdit) {
            // a multi-basedata field gets a row per picked data
            kd.bos.dataentity.entity.DynamicObjectCollection values = new kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection();
            rows.forEach(r -> values.addNew().set("fbasedataid", Host.reference(entityId, fieldKey, r.getPrimaryKeyValue())));
            if (row >= 0) {
                model.setValue(fieldKey, values, row);
            } else {
                model.setValue(fieldKey, values);
            }
        }
        if (field instanceof BasedataEdit) {
            for (AfterF7SelectListener listener : ((BasedataEdit) field).getAfterF7SelectListeners()) {
                listener.afterF7Select(new AfterF7SelectEvent(field, rows));
            }
        }
        CloseCallBack callBack = event.getFormShowParameter().getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof IFormPlugin) {
            // an F7 opened with a close call-back returns the picked rows to it
            ((IFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), rows));
        }
        return true;
    }

    /** Opens the F7 list of a basedata field: its before-select listeners shape (or cancel) the list shown. */
    public BeforeF7SelectEvent openF7(String fieldKey) {
        return openF7(fieldKey, -1);
    }

    private BeforeF7SelectEvent openF7(String fieldKey, int row) {
        Control field = getControl(fieldKey);
        ListShowParameter f7 = new ListShowParameter();
        f7.setFormId("bos_listf7");
        // The bill form id is set to the field key here, whereas the platform's F7 list uses the
        // basedata entity that the field refers to.
        f7.setBillFormId(fieldKey);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(field, () -> fieldKey, row, f7);
        event.setOriginalValue(row >= 0 ? model.getValue(fieldKey, row) : model.getValue(fieldKey));
        if (field instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : ((BasedataEdit) field).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
            }
        }
        if (!event.isCancel()) {
            f7.setParentPageId(getPageId());
            shownForms.add(f7);
        }
        return event;
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        if (fieldTip.getTip() == null) {
            fieldTips.remove(fieldTip.getFieldKey());
        } else {
            fieldTips.put(fieldTip.getFieldKey(), fieldTip.getTip());
        }
    }

    /** Field key -> the tip shown at it. */
    public Map<String, String> getFieldTips() {
        return fieldTips;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public List<AbstractFormView> getOpenedViews() {
        return openedViews;
    }

    public Map<String, Control> getControls() {
        return controls;
    }

    public Map<String, Boolean> getVisibleStates() {
        return visible;
    }

    public Map<String, Boolean> getEnabledStates() {
        return enabled;
    }

    public Map<String, Map<String, Object>> getControlMetadata() {
        return controlMetadata;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}
