/*
 * Builds one checkbox at runtime for each enabled bill type on the attendance record parameter
 * form, and keeps those checkboxes in step with a JSON string held in the "actualdata" field.
 * getEntityType registers a boolean property for each bill type key, loadCustomControlMetas and
 * beforeBindData add matching checkbox controls to the "billcontentflex" container, and
 * onGetControl binds each key to a field editor. beforeBindData loads saved selections or defaults
 * and locks them for non-root organizations. propertyChanged writes every toggle back to
 * actualdata, mirrors the adjustment bill type with the schedule parameter, and refuses to clear
 * "needfreeze" while any attendance file is frozen, offering a link to the frozen settlement
 * records.
 */
package kd.wtc.wtte.formplugin.web.sysparam;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.FieldEdit;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.entity.commonfield.CheckBoxField;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.FieldAp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.enums.WTTESystemParamEnum;
import kd.wtc.wtbs.common.util.WTCOrgUnitServiceHelper;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;

import org.apache.commons.lang3.StringUtils;

/**
 * 考勤记录参数设置插件
 *
 */
public class AttRecordParamFormPlugin extends HRCoreBaseBillEdit {

    /**
     * Logs clone failures in getEntityType and the organization ids compared in beforeBindData.
     */
    private static final Log LOG = LogFactory.getLog(AttRecordParamFormPlugin.class);

    /** 需要冻结字段*/
    private static final String NEED_FREEZE = "needfreeze";

    /**
     * 结算单据页面标识
     */
    private static final String PAGE_WTTE_SETTLEINFO = "wtte_settleinfo";
    /**
     * 查看结算信息
     */
    private static final String STR_SHOW_SETTLEINFO = "SHOW_SETTLEINFO";

    /**
     * 单据类型动态属性容器配置key
     */
    private static final String KEY_BILLCONTENTFLEX = "billcontentflex";

    /**
     * 单据类型动态属性的根节点
     */
    private static final String KEY_NEWFLEX = "newflex";

    /** 单据类型实体标识 **/
    private static final String PAGE_WTBD_BILLTYPE = "wtbd_billtype";

    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);

        // Wraps the generated panel as the single item of the "billcontentflex" container, so the
        // layout metadata carries the same checkboxes that beforeBindData later adds at runtime.
        FlexPanelAp newFlex = createDynamicPanel();
        List<Map<String, Object>> items = Lists.newArrayListWithExpectedSize(8);
        items.add(newFlex.createControl());

        Map<String, Object> cusControlPanelItems = Maps.newHashMapWithExpectedSize(2);
        cusControlPanelItems.put("id", KEY_BILLCONTENTFLEX);
        cusControlPanelItems.put("items", items);
        args.getItems().add(cusControlPanelItems);

    }

    /**
     * 创建展示布局
     * @return
     */
    private FlexPanelAp createDynamicPanel() {
        //单据类型动态属性的根节点

        FlexPanelAp newFlex = new FlexPanelAp();
        // Column direction stacks the checkboxes vertically, one row per bill type.
        newFlex.setDirection("column");
        newFlex.setKey(KEY_NEWFLEX);
        newFlex.setWidth(new LocaleString("1000px"));
        //批量创建动态属性对象
        DynamicObject[] billTypeArr =  getBillType();

        // zIndex starts at the bill type count and drops by one per row, so with three bill types
        // the rows get 3, 2 and 1. The first row gets only a -5px top margin; each later row gets
        // -30px top and 10px right, pulling the rows closer together.
        int zIndex = billTypeArr.length;
        for (DynamicObject dy : billTypeArr) {
            FieldAp fieldAp = new FieldAp();
            // The key is derived from the bill type id with the same helper used in getKeyList, so
            // the control keys, the registered properties and the JSON keys in actualdata all
            // match.
            String key = WTTESystemParamQueryUtil.getBillTypeKey(dy.getLong("id"));

            fieldAp.setKey(key);
            // Only the default item of the localized name is used as the caption; the cast
            // requires the name to be an OrmLocaleValue.
            OrmLocaleValue ormLocaleValue = (OrmLocaleValue) dy.getLocaleString("name");
            fieldAp.setName(new LocaleString(ormLocaleValue.getDefaultItem()));
            CheckBoxField field = new CheckBoxField();
            field.setKey(key);
            field.setShowStyle(2);
            fieldAp.setField(field);
            Margin margin = new Margin();
            if(zIndex != billTypeArr.length) {
                margin.setRight("10px");
                margin.setTop("-30px");
            }else{
                margin.setTop("-5px");
            }
            fieldAp.setZIndex(zIndex);
            Style style = new Style();

            style.setMargin(margin);
            fieldAp.setStyle(style);
            // Firing update events makes each checkbox toggle reach propertyChanged, which records
            // it in actualdata.
            fieldAp.setFireUpdEvt(true);
            fieldAp.setWidth(new LocaleString("1000px"));
            fieldAp.setHeight(new LocaleString("28px"));
            newFlex.getItems().add(fieldAp);
            zIndex--;
        }
        return newFlex;
    }

    /**
     * 获取单据类型列表
     * @return
     */
    private DynamicObject[] getBillType() {
        // Selects bill types whose status equals "C" and enable equals "1", sorted by index then
        // id; this order sets the order of the checkboxes.
        HRBaseServiceHelper helper = new HRBaseServiceHelper(PAGE_WTBD_BILLTYPE);
        QFilter status = new QFilter("status", "=", "C");
        QFilter enable = new QFilter("enable", "=", "1");
        return helper.query("id,name", new QFilter[] {enable,status},"index,id");
    }

    /**
     * Runs the bill type query again on every call, so each event that needs the keys reads the
     * database; if bill types change between calls, controls and properties can diverge.
     */
    private List<String> getKeyList() {
        List<String> keyList = new ArrayList<>(10);
        DynamicObject[] billType = getBillType();
        for (DynamicObject dy : billType) {
            String key = WTTESystemParamQueryUtil.getBillTypeKey(dy.getLong("id"));
            keyList.add(key);
        }
        return keyList;
    }


    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        try {
            // Properties are registered on a clone of the original entity type. If cloning fails,
            // the error is only logged and no new type is set, so the bill type keys have no model
            // properties.
            MainEntityType  newEntityType = (MainEntityType) args.getOriginalEntityType().clone();
            List<String> keyList = getKeyList();
            for (String key : keyList) {
                BooleanProp prop = new BooleanProp();
                prop.setName(key);
                // dbIgnore keeps these booleans out of storage; their values persist only through
                // the actualdata JSON.
                prop.setDbIgnore(true);
                prop.setAlias("");
                newEntityType.registerSimpleProperty(prop);
            }
            args.setNewEntityType(newEntityType);
        } catch (CloneNotSupportedException ex) {
            LOG.error("AttRecordParamFormPlugin.getEntityType error", ex);
        }
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String controlKey = args.getKey();

        List<String> keyList = getKeyList();
        // Keys that are not bill type keys are left to the base class.
        if (!keyList.contains(controlKey)) {
            return;
        }
        FieldEdit fieldEdit = new FieldEdit();

        fieldEdit.setKey(controlKey);
        fieldEdit.setView(getView());
        //设置要绑定的实体属性
        args.setControl(fieldEdit);
    }

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        FlexPanelAp newFlex = createDynamicPanel();
        // The runtime controls are appended to the existing container and the control index is
        // rebuilt, so getControl and setEnable can find the new keys.
        Container container = (Container) this.getView().getControl(KEY_BILLCONTENTFLEX);
        container
                .getItems().addAll(((Container) newFlex.buildRuntimeControl()).getItems());
        getView().createControlIndex(container.getItems());
        List<String> keyList = getKeyList();
        //加载已有配置，多单据单独配置
        JSONObject json = WTTESystemParamQueryUtil.getBillTypeData();
        if(json == null) {
            json = new JSONObject();
            //首次打开，默认勾选休假和补签
            String vocationKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.VOCATION_ID);
            if (keyList.contains(vocationKey)) {
                getModel().setValue(vocationKey, Boolean.TRUE);
                json.put(vocationKey,Boolean.TRUE);
            }

            String supplyKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.SUPPLY_SIGN_ID);
            if (keyList.contains(supplyKey)) {
                getModel().setValue(supplyKey, Boolean.TRUE);
                json.put(supplyKey,Boolean.TRUE);
            }
            // actualdata is written only if at least one default bill type is present among the
            // enabled ones.
            if(!json.isEmpty()){
                getModel().setValue("actualdata",json.toJSONString());
            }
        }else{
            // Each checkbox takes its value from the saved JSON; a key missing from the JSON is
            // set to null.
            for (String key : keyList) {
                this.getModel().setValue(key, json.get(key));
               }
        }
        // After loading, the adjustment checkbox is overwritten with the schedule parameter,
        // whatever the JSON held.
        String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
        if (keyList.contains(swsKey)) {
            getModel().setValue(swsKey, getModel().getValue(WTTESystemParamEnum.SCHEDULE.getKey()));
        }

        IFormView parentView = this.getView().getParentView();
        // With no parent view, or an empty organization in it, the checkboxes stay editable.
        if (parentView != null) {
            // 非主策略分配考勤参数，只读
            DynamicObject org = parentView.getModel().getDataEntity().getDynamicObject("orgfield");
            if (!HRObjectUtils.isEmpty(org)) {
                long newOrgId = org.getLong("id");
                long hrDefaultRootOrgId = WTCOrgUnitServiceHelper.getHRDefaultRootOrgId();
                LOG.info("AttRecordParamFormPlugin.beforeBindData parentView org={}, hrDefaultRootOrgId={}",newOrgId, hrDefaultRootOrgId);
                // 多策略参数不支持修改
                if (newOrgId != hrDefaultRootOrgId) {
                    getView().setEnable(Boolean.FALSE, keyList.toArray(new String[0]));
                }
            }
        }
    }

    /**
     * 当值改变时
     * 1、如果修改的是是否需要冻结，取消时校验是否存在已冻结的考勤档案
     * 2、如果修改的是单据类型的勾选，需要更新actualdata
     * 3、调休单据类型的勾选与排班信息变更参数保持同步
     * @param propertyChangedArgs
     */
    public void propertyChanged(PropertyChangedArgs propertyChangedArgs) {
        String propertyName = propertyChangedArgs.getProperty().getName();
        // Only the first change row is read.
        ChangeData changedSet = propertyChangedArgs.getChangeSet()[0];

        List<String> keyList = getKeyList();
        // 状态改变时校验考勤档案是否有被冻结的考勤档案
        if (StringUtils.equals(NEED_FREEZE, propertyName)) {
            boolean newVal = (boolean)changedSet.getNewValue();
            if (!newVal) {
                // Turning needfreeze off while any file is frozen sets it back to true and shows
                // the tip; turning it on needs no check.
                boolean attPeriodCheckSuccess = checkAttFileHasAnyOneFrozen();
                if (attPeriodCheckSuccess) {
                    this.getModel().setValue(NEED_FREEZE, Boolean.TRUE);
                    showTips();
                }
            }
        }else if(keyList.contains(propertyName)){
            boolean newVal = (boolean)changedSet.getNewValue();
            // Read-modify-write of the JSON: with actualdata {"k1":true}, unticking k2 yields
            // {"k1":true,"k2":false}; an empty or null actualdata starts from an empty object.
            String data = (String) getModel().getValue("actualdata");
            JSONObject json = JSON.parseObject(data);
            if(json == null){
                json = new JSONObject();
            }
            json.put(propertyName, newVal);
            getModel().setValue("actualdata",json.toJSONString());
            String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
            if (keyList.contains(swsKey)) {
                // Ticking the adjustment bill type copies its value to the schedule parameter; the
                // branch below copies the other way, so the two always hold the same value.
                if(HRObjectUtils.equals(propertyName,swsKey)){
                    getModel().setValue(WTTESystemParamEnum.SCHEDULE.getKey(), getModel().getValue(swsKey));
                }
            }
        }

        // Runs independently of the branches above, because the schedule key is not a bill type
        // key.
        if(WTTESystemParamEnum.SCHEDULE.getKey().equals(propertyName)){
            String swsKey = WTTESystemParamQueryUtil.getBillTypeKey(BillTypeConstants.ADJUSTMENT_ID);
            if (keyList.contains(swsKey)) {
                getModel().setValue(swsKey, getModel().getValue(WTTESystemParamEnum.SCHEDULE.getKey()));
            }
        }
    }

    /**
     * 校验考勤档案是否有被冻结的考勤档案
     * @return
     */
    private boolean checkAttFileHasAnyOneFrozen() {
        // Returns true if at least one attendance file is frozen, as reported by the state
        // service.
        return AttStateInfoService.getInstance().hasAnyOneFrozen();
    }

    /**
     * 弹出提示框，并提供查看结算信息的按钮
     */
    private void showTips() {
        String tipMsg = ResManager.loadKDString("当前存在“已冻结”的档案，请先全部解冻，再修改本参数。#{0}", "AttRecordParamFormPlugin_0", "wtc-wtte-formplugin");
        String moreMsg = ResManager.loadKDString("查看结算信息", "AttRecordParamFormPlugin_1", "wtc-wtte-formplugin");
        // A single link at index 0 offers to view the settlement information; the callback id
        // routes the click to confirmCallBack.
        ArrayList<MessageBoxLink> links = new ArrayList<>(16);
        MessageBoxLink messageBoxLink = new MessageBoxLink();
        messageBoxLink.setIndex(0);
        messageBoxLink.setText(moreMsg);
        links.add(messageBoxLink);

        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(STR_SHOW_SETTLEINFO, this);
        this.getView().showMessage(tipMsg, links, MessageTypes.Default, confirmCallBackListener);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        if (STR_SHOW_SETTLEINFO.equals(callBackId)) {
            //点击查看结算单
            if (event.getResult().getValue() == MessageBoxResult.CUSTOM.getValue()) {
                ListShowParameter showParameter = new ListShowParameter();
                showParameter.setBillFormId(PAGE_WTTE_SETTLEINFO);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                // 过滤已冻结的结算信息
                showParameter.getListFilterParameter()
                        .setFilter(new QFilter("frozenstatus", "=", "1").and("busstatus", "=", "1"));
                // Opens the settlement list in a new main tab under the "wtte" app.
                WtbsBusinessUtils.openTargetFormView(this.getView(), showParameter, "wtte");
            }
        }
    }
}
