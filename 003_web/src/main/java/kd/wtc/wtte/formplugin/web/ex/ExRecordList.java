/*
 * Backs a list view of "wtte_exrecord" rows: it formats cells, rewrites "datatype" filters into
 * conditions on attitemvid, pins a few columns and supplies an ExRecordProvider as the data
 * source. Confirmation takes two steps. afterDoOperation checks the selected rows and raises a
 * Yes/No box with callback id "exconfirm", and confirmCallBack writes "wtte_exrecordconfirm" rows
 * only after Yes and a permission check. Urging also spans several events: beforeDoOperation
 * checks count and existence, afterDoOperationOfUrging opens the "wtte_exurging" modal, and
 * closedCallBack reports its result under "op_urging_close_back". The operation keys "ot", "va",
 * "tp" and "ad" open a prefilled new bill and cancel the list operation itself.
 */
package kd.wtc.wtte.formplugin.web.ex;

import com.google.common.collect.Lists;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operatecol.OperationColItem;
import kd.bos.id.IDService;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QEmptyValue;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.enums.BillTypeConstants;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.ex.ExRecordKDStringHelper;
import kd.wtc.wtte.business.ex.ExRecordService;
import kd.wtc.wtte.business.ex.ExUrgingService;
import kd.wtc.wtte.common.constants.ExRecordConstants;
import kd.wtc.wtte.common.enums.BillTypeInfoEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 异常记录列表
 */
public class ExRecordList extends HRDataBaseList implements ExRecordConstants {

    /**
     * Written to only by setFilter, which logs the filters after they have been rewritten.
     */
    private static final Log LOG = LogFactory.getLog(ExRecordList.class);
    /**
     * Reads and updates the list's own records; confirmCallBack, the hyperlink handler and the
     * operation hooks all go through it.
     */
    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("wtte_exrecord");
    /**
     * Creates and saves the confirmation rows that confirmCallBack builds, one per confirmed
     * record.
     */
    private static final HRBaseServiceHelper EX_CONFIRM_HELPER = new HRBaseServiceHelper("wtte_exrecordconfirm");
    private static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = new HRBaseServiceHelper("wtp_exprocess");
    /**
     * Toolbar item key registered for click events in registerListener, next to "exconfirm".
     */
    private static String SEND_MSG = "sendmsg";
    /**
     * Maps operation-column keys to bill type ids held as strings, because packageData compares
     * them with string tokens split from the row's exhandlebilltypeid.
     */
    private static Map<String, String> MAP_OPTEXT = new HashMap<>(4);

    static {
        // Filled once at class load with exactly the four operation keys that beforeDoOperation
        // treats as bill-opening operations.
        MAP_OPTEXT.put("ot", String.valueOf(BillTypeConstants.OVERTIME_ID));
        MAP_OPTEXT.put("va", String.valueOf(BillTypeConstants.VOCATION_ID));
        MAP_OPTEXT.put("tp", String.valueOf(BillTypeConstants.TRAVEL_ID));
        MAP_OPTEXT.put("ad", String.valueOf(BillTypeConstants.SUPPLY_SIGN_ID));
    }

    /**
     * Formats cells one column at a time. It handles only three column keys, and every other
     * column keeps the value the provider produced.
     */
    @Override
    public void packageData(PackageDataEvent evt) {
        String key = ((ColumnDesc)evt.getSource()).getKey();
        // The attitemorvalue cell is blanked when the row has no originitemvid entries; a
        // non-empty collection leaves the formatted value as it is.
        if (HRStringUtils.equals(key, "attitemorvalue")) {
            DynamicObjectCollection dynamicObjects = evt.getRowData().getDynamicObjectCollection("originitemvid");
            if (WTCCollections.isEmpty(dynamicObjects)) {
                evt.setFormatValue((Object)null);
            }
        } else if (HRStringUtils.equals(key, "confirmstatus") && HRStringUtils.equals(evt.getRowData().getString("confirmstatus"), "0")) {
            // An unconfirmed row ("0") gets no hyperlink on its status cell, so the confirmstatus
            // branch of billListHyperLinkClick is reached only for other statuses.
            evt.getNoLinkKey().add(key);
        } else if ("listoperationcolumnap".equals(key)) {
            DynamicObject rowData = evt.getRowData();
            String exHandleBillTypeId = rowData.getString("exhandlebilltypeid");
            Object formatValue = evt.getFormatValue();
            ArrayList<OperationColItem> operationColItems = (ArrayList<OperationColItem>)formatValue;
            // A row with no exhandlebilltypeid hides every operation item, so no bill can be
            // started from it.
            if (HRStringUtils.isEmpty(exHandleBillTypeId)) {
                Iterator iterator = operationColItems.iterator();

                while(iterator.hasNext()) {
                    OperationColItem operationColItem = (OperationColItem)iterator.next();
                    operationColItem.setVisible(false);
                }
            } else {
                // Example: if exhandlebilltypeid holds the overtime id and the travel id joined by
                // a comma, only the "ot" and "tp" items stay visible. Matching is exact string
                // equality, so tokens with surrounding spaces do not match. An item whose key is
                // not in MAP_OPTEXT maps to null, which split never produces, so that item is
                // hidden too.
                String[] split = exHandleBillTypeId.split(",");
                List<String> billTypeIds = Lists.newArrayList(split);
                Iterator iterator = operationColItems.iterator();

                while(iterator.hasNext()) {
                    OperationColItem operationColItem = (OperationColItem)iterator.next();
                    String operationKey = operationColItem.getOperationKey();
                    String billTypeId = (String)MAP_OPTEXT.get(operationKey);
                    if (!billTypeIds.contains(billTypeId)) {
                        operationColItem.setVisible(false);
                    }
                }
            }
        }

    }

    /**
     * Turns the pseudo-field "datatype" into a comparison of attitemvid with 0. An empty value
     * becomes "< 0", "1" becomes "> 0", "2" becomes "= 0" and any other value becomes ">= 0". The
     * filters are changed in place after the base class has built them.
     */
    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        Iterator filterIterator = event.getQFilters().iterator();

        while(true) {
            while(true) {
                while(filterIterator.hasNext()) {
                    QFilter qFilter = (QFilter)filterIterator.next();
                    List nests;
                    // Handles the top-level filter first, then each filter returned by
                    // getNests(true) below it, using the same mapping.
                    if ("datatype".equals(qFilter.getProperty())) {
                        if (qFilter.getValue() instanceof QEmptyValue) {
                            qFilter.__setCP("<");
                        } else if ("1".equals(qFilter.getValue())) {
                            qFilter.__setCP(">");
                        } else if ("2".equals(qFilter.getValue())) {
                            qFilter.__setCP("=");
                        } else {
                            qFilter.__setCP(">=");
                        }

                        // The operator is set first, and then the value and property are replaced,
                        // so the original "datatype" value is read before it is overwritten with
                        // 0L.
                        qFilter.__setValue(0L);
                        qFilter.__setProperty("attitemvid");
                    }

                    nests = qFilter.getNests(true);
                    if (nests != null && !nests.isEmpty()) {
                        Iterator nestIterator = nests.iterator();

                        while(nestIterator.hasNext()) {
                            QFilter.QFilterNest qFilterNest = (QFilter.QFilterNest)nestIterator.next();
                            QFilter filter = qFilterNest.getFilter();
                            if ("datatype".equals(filter.getProperty())) {
                                if (filter.getValue() instanceof QEmptyValue) {
                                    filter.__setCP("<");
                                } else if ("1".equals(filter.getValue())) {
                                    filter.__setCP(">");
                                } else if ("2".equals(filter.getValue())) {
                                    filter.__setCP("=");
                                } else {
                                    filter.__setCP(">=");
                                }

                                filter.__setValue(0L);
                                filter.__setProperty("attitemvid");
                            }
                        }
                    }
                }

                // Logged after the rewrite, so the log shows the conditions on attitemvid rather
                // than the "datatype" input.
                List<QFilter> qFilters = event.getQFilters();
                if (qFilters != null) {
                    LOG.info("open_exrecord setFilter qFilters={}", qFilters.toString());
                }

                return;
            }
        }
    }

    /**
     * Both toolbar items need a click listener registered here; otherwise the page does not send
     * their clicks to this plugin.
     */
    @Override
    public void registerListener(EventObject event) {
        super.registerListener(event);
        addItemClickListeners(new String[]{"exconfirm"});
        addItemClickListeners(new String[]{SEND_MSG});
    }

    /**
     * Replaces the data provider before the list loads, so all rows and cell values come from
     * ExRecordProvider.
     */
    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ExRecordProvider());
    }

    /**
     * Pins the person name, person number and exprocess columns (matched case-insensitively) so
     * they stay visible while scrolling horizontally. Every other column passes through unchanged.
     */
    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        List<IListColumn> list = args.getListColumns();
        Iterator columnIterator = list.iterator();

        while(true) {
            while(true) {
                while(columnIterator.hasNext()) {
                    IListColumn listColumn = (IListColumn)columnIterator.next();
                    String key = listColumn.getListFieldKey();
                    if (!HRStringUtils.equalsIgnoreCase("personid.name", key) && !HRStringUtils.equalsIgnoreCase("personid.number", key) && !HRStringUtils.equalsIgnoreCase("exprocess", key)) {
                    } else {
                        listColumn.setFixed(true);
                    }
                }

                args.setListColumns(list);
                return;
            }
        }
    }

    /**
     * Runs when a message box opened with this plugin as listener closes. Records are written only
     * for callback id "exconfirm" with a Yes answer, which is the prompt afterDoOperation raises
     * for unconfirmed rows.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
        List<Long> ids = new ArrayList(list.size());
        Iterator rowIterator = list.iterator();

        while(rowIterator.hasNext()) {
            ListSelectedRow row = (ListSelectedRow)rowIterator.next();
            ids.add((Long)row.getPrimaryKeyValue());
        }

        if (StringUtils.equals(messageBoxClosedEvent.getCallBackId(), "exconfirm") && MessageBoxResult.Yes == messageBoxClosedEvent.getResult()) {
            boolean havePerm = false;
            // The permission item comes from the "exconfirm" operation metadata of "wtte_exrecord"
            // and is checked for the current user in app "wtam". If the metadata or its permission
            // entry is missing, havePerm stays false and the error is shown.
            Map<String, Object> dataEntityOperate = EntityMetadataCache.getDataEntityOperate("wtte_exrecord", "exconfirm");
            if (dataEntityOperate != null && dataEntityOperate.get("permission") != null) {
                havePerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), "wtam", "wtte_exrecord", String.valueOf(dataEntityOperate.get("permission")));
            }

            if (!havePerm) {
                this.getView().showErrorNotification(ResManager.loadKDString("无“异常记录”的“代确认”权限，请联系管理员。", "ExRecordList_4", "wtc-wtte-formplugin", new Object[0]));
            } else {
                // Loads full records by id. Selected ids whose records no longer exist are not
                // returned, so fewer confirmation rows are built.
                DynamicObject[] collection = SERVICE_HELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", ids)});
                DynamicObjectCollection confirmCollection = new DynamicObjectCollection();
                Long userId = RequestContext.get().getCurrUserId();
                // Ids are generated in one batch sized to the loaded records, and idIndex advances
                // once per record, so each record gets a distinct new id.
                long[] genLongIds = IDService.get().genLongIds(collection.length);
                int idIndex = 0;
                DynamicObject[] records = collection;
                int recordCount = collection.length;

                for(int i = 0; i < recordCount; ++i) {
                    DynamicObject dynamicObject = records[i];
                    long id = genLongIds[idIndex++];
                    // Each confirmation row copies the record's date, punch pair, version, person
                    // and result item fields, and stamps the current user and the current time.
                    DynamicObject confirmDyn = EX_CONFIRM_HELPER.generateEmptyDynamicObject();
                    confirmDyn.set("confirmpeople", userId);
                    confirmDyn.set("confirmtime", HRDateTimeUtils.localDateTime2Date(LocalDateTime.now()));
                    confirmDyn.set("recorddate", dynamicObject.get("recorddate"));
                    confirmDyn.set("punchcardpair", dynamicObject.get("punchcardpair"));
                    confirmDyn.set("calversion", dynamicObject.get("calversion"));
                    confirmDyn.set("personid", dynamicObject.get("personid"));
                    confirmDyn.set("attitemvalue", dynamicObject.get("attitemvalue"));
                    confirmDyn.set("attitemid", dynamicObject.get("attitemid"));
                    confirmDyn.set("shiftdate", dynamicObject.get("shiftdate"));
                    confirmDyn.set("id", id);
                    confirmCollection.add(confirmDyn);
                    // Links the record to its new confirmation row; the confirmstatus hyperlink
                    // later opens that row through this id.
                    dynamicObject.set("exrecordconfirmid", id);
                    // Only status "0" becomes "1". A record in any other status keeps its status
                    // but still receives a new confirmation id.
                    if (StringUtils.equals(dynamicObject.getString("confirmstatus"), "0")) {
                        dynamicObject.set("confirmstatus", "1");
                    }
                }

                // The records are updated before the confirmation rows are saved, in two separate
                // calls.
                SERVICE_HELPER.update(collection);
                EX_CONFIRM_HELPER.save(confirmCollection);
                this.getView().showSuccessNotification(ResManager.loadKDString("异常确认成功。", "ExRecordList_3", "wtc-wtte-formplugin", new Object[0]));
                ((IListView)this.getView()).refresh();
            }
        }

    }

    /**
     * Reloads the clicked record first. If it no longer exists, the click is cancelled with a
     * refresh hint. Only three field names are handled here, and clicks on other fields keep the
     * default behaviour.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        DynamicObject exRecord = this.loadExRecord(args);
        if (exRecord == null) {
            String tipMsg = ResManager.loadKDString("异常记录已更新，请刷新后再操作。", "ExRecordList_5", "wtc-wtte-formplugin", new Object[0]);
            this.getView().showTipNotification(tipMsg);
            args.setCancel(true);
        } else {
            // Opens the shift in view mode in a new tab. The page id joins the current page id and
            // the shift vid, so with page "P" and shift 42 it is "P-42".
            if (StringUtils.equals(fieldName, "shiftvid_name")) {
                args.setCancel(true);
                BillShowParameter parameter = new BillShowParameter();
                parameter.setFormId("wtbd_shift");
                parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                parameter.setStatus(OperationStatus.VIEW);
                parameter.setPageId(this.getView().getPageId() + "-" + exRecord.get("shiftvid"));
                parameter.setPkId(exRecord.get("shiftvid"));
                parameter.setCustomParam("checkRightAppId", "wtp");
                this.getView().showForm(parameter);
            } else if (StringUtils.equals(fieldName, "personid_name")) {
                args.setCancel(true);
                ExRecordService.showAttfile(this, fieldName, exRecord, this.getView());
            } else if (StringUtils.equals(fieldName, "confirmstatus")) {
                args.setCancel(true);
                long confirmId = exRecord.getLong("exrecordconfirmid");
                ListShowParameter listShowParameter = new ListShowParameter();
                listShowParameter.setCustomParam("id", confirmId);
                listShowParameter.setFormId("wtte_attrecordlist");
                listShowParameter.setBillFormId("wtte_exrecordconfirm");
                listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                StyleCss styleCss = new StyleCss();
                styleCss.setWidth("800");
                styleCss.setHeight("600");
                listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
                QFilter qFilter = new QFilter("id", "=", confirmId);
                listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                this.getView().showForm(listShowParameter);
            }
        }

    }

    /**
     * Queries only the three fields the hyperlink branches read, keyed by the clicked row's
     * primary key. Callers treat a null result as a record that changed since the list was loaded.
     */
    private DynamicObject loadExRecord(HyperLinkClickArgs args) {
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Long rowId = (Long)clickEvent.getCurrentRow().getPrimaryKeyValue();
        String queryField = "shiftvid,attfilevid,exrecordconfirmid";
        DynamicObject exRecord = SERVICE_HELPER.queryOriginalOne(queryField, rowId);
        return exRecord;
    }

    /**
     * Acts before "ot", "tp", "va", "ad" and "urging" run. The four bill keys open a new bill form
     * for the focused row instead of running the operation. Urging is checked here so that an
     * invalid selection never reaches afterDoOperation.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate)args.getSource();
        String opKey = operate.getOperateKey();
        if (Lists.newArrayList(new String[]{"ot", "tp", "va", "ad"}).contains(opKey)) {
            BillTypeInfoEnum billTypeInfo = BillTypeInfoEnum.getByTag(opKey);
            // A key with no BillTypeInfoEnum entry returns without cancelling, so the operation
            // runs normally.
            if (billTypeInfo == null) {
                return;
            }

            // Only the focused row is used, even when several rows are selected.
            ListSelectedRow selectedRow = operate.getListFocusRow();
            Object primaryKeyValue = selectedRow.getPrimaryKeyValue();
            String queryField = WTCStringUtils.joinOnComma(new String[]{"personid", "punchcardpoint", "shiftdate", "recorddate"});
            DynamicObject exRecord = SERVICE_HELPER.queryOriginalOne(queryField, primaryKeyValue);
            if (exRecord == null) {
                String tipMsg = ResManager.loadKDString("异常记录已更新，请刷新后再操作。", "ExRecordList_5", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showTipNotification(tipMsg);
                args.setCancel(true);
                return;
            }

            // The row's person id is compared with the user id that BillUnifyService reads from
            // the page cache.
            long personId = exRecord.getLong("personid");
            Long userId = BillUnifyService.getUserId(this.getPageCache());
            Date recordDate = exRecord.getDate("recorddate");
            String formName;
            String appId;
            // The null check must come first, because comparing with a null Long would throw when
            // it is unboxed. A match opens the self-service form under "wtss", and anything else
            // opens the form for another person under "wtam".
            if (userId != null && personId == userId) {
                formName = billTypeInfo.getSelfForm();
                appId = "wtss";
            } else {
                formName = billTypeInfo.getOtherForm();
                appId = "wtam";
            }

            BillShowParameter billShowParameter = new BillShowParameter();
            billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            billShowParameter.setCustomParam("personid", personId);
            billShowParameter.setCustomParam("recorddate", recordDate);
            // "from_ex" together with the person and record date tells the opened bill form that
            // it was started from this record.
            billShowParameter.setCustomParam("optype", "from_ex");
            billShowParameter.setFormId(formName);
            billShowParameter.setStatus(OperationStatus.ADDNEW);
            // A supplementary-sign bill also needs the punch point and shift date, which is why
            // those fields are included in the query above.
            if ("ad".equals(opKey)) {
                this.setAdCardPointInfo(billShowParameter, exRecord);
            }

            WtbsBusinessUtils.openTargetFormView(this.getView(), billShowParameter, appId);
            // Cancelling after the form opens stops the list operation itself from running.
            args.setCancel(true);
        } else if (HRStringUtils.equals("urging", opKey)) {
            // A null selection returns without cancelling, so the operation goes ahead.
            ListSelectedRowCollection listSelected = args.getListSelectedData();
            if (listSelected == null) {
                return;
            }

            // More than 10000 selected rows are rejected before any service call.
            if (listSelected.size() > 10000) {
                this.getView().showTipNotification(ExRecordKDStringHelper.maxNum());
                args.setCancel(true);
                return;
            }

            ExUrgingService instance = ExUrgingService.getInstance();
            // Primary keys go into a Set, so duplicate keys are checked only once.
            Set<Long> collect = (Set)listSelected.stream().map((dd) -> {
                return (Long)dd.getPrimaryKeyValue();
            }).collect(Collectors.toSet());
            if (!instance.checkExit(collect)) {
                // 当前异常数据不存在
                this.getView().showTipNotification(ExRecordKDStringHelper.notExit());
                args.setCancel(true);
                return;
            }
        }

    }

    /**
     * Runs after a successful urging operation. It gathers the selected ids, prechecks a single
     * selection, then opens the "wtte_exurging" modal, whose close is handled in closedCallBack.
     */
    private void afterDoOperationOfUrging() {
        ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
        if (CollectionUtils.isEmpty(list)) {
            return;
        }


        List<Long> ids = new ArrayList(list.size());
        Iterator rowIterator = list.iterator();

        while (rowIterator.hasNext()) {
            ListSelectedRow row = (ListSelectedRow)rowIterator.next();
            ids.add((Long)row.getPrimaryKeyValue());
        }

        ExUrgingService instance = ExUrgingService.getInstance();
        // Only a single selection is prechecked. If checkSingle returns a first entry with
        // non-empty "tips", that text is shown and no dialog opens. A multi-row selection skips
        // this step.
        if (ids.size() == 1) {
            List<Map<String, Object>> resultList = instance.checkSingle(ids.get(0));
            if (!resultList.isEmpty()) {
                String tips = (String)((Map)resultList.get(0)).get("tips");
                if (HRStringUtils.isNotEmpty(tips)) {
                    this.getView().showTipNotification(tips);
                    return;
                }
            }
        }


        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("wtte_exurging");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The id list goes to the dialog under "exrecord_to_urge_id". The close callback id must
        // match the one closedCallBack checks.
        showParameter.setCustomParam("exrecord_to_urge_id", ids);
        showParameter.setCloseCallBack(new CloseCallBack(this, "op_urging_close_back"));
        this.getView().showForm(showParameter);
    }


    /**
     * Handles the urging dialog's result. A null return value, which a dialog closed without data
     * produces, does nothing. A top-level "failreason" is shown as a tip.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();

        if (HRStringUtils.equals("op_urging_close_back", actionId)) {
            Map<String, Object> returnData = (Map)closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }

            Object reason = returnData.get("failreason");
            if (!HRObjectUtils.isEmpty(reason)) {
                this.getView().showTipNotification((String)reason);
                return;
            }

            // With exactly one entry, the result is reported inline: an empty per-row "failreason"
            // shows success and refreshes the list, and any other case shows that row's "tips"
            // text.
            List<Map<String, Object>> list = (List)returnData.get("alldata");
            if (list.size() == 1) {
                String failReason = (String)list.get(0).get("failreason");
                if (HRStringUtils.isEmpty(failReason)) {
                    this.getView().showSuccessNotification(ExRecordKDStringHelper.urgingSuccessTips());
                    this.refreshListPage();
                } else {
                    this.getView().showTipNotification((String)list.get(0).get("tips"));
                }
                return;
            }

            // With several entries, the list is refreshed and a summary modal opens, with sumnum
            // set to the entry count and successnum taken from the returned data.
            this.refreshListPage();
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("wtte_exurgingresult");
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            showParameter.setCustomParam("sumnum", list.size());
            showParameter.setCustomParam("successnum", returnData.get("successnum"));
            showParameter.setCustomParam("alldata", list);
            this.getView().showForm(showParameter);
        }
    }

    /**
     * Refreshes the "billlistap" control only when the page has it, so a missing control is
     * skipped rather than failing.
     */
    private void refreshListPage() {
        BillList billListap = (BillList)this.getView().getControl("billlistap");
        if (billListap != null) {
            billListap.refresh();
        }

    }

    /**
     * Passes the punch point and shift date to the bill form; beforeDoOperation calls it only for
     * "ad".
     */
    private void setAdCardPointInfo(BillShowParameter billShowParameter, DynamicObject exRecord) {
        String punchCardPoint = exRecord.getString("punchcardpoint");
        Date shiftDate = exRecord.getDate("shiftdate");
        billShowParameter.setCustomParam("punchcardpoint", punchCardPoint);
        billShowParameter.setCustomParam("shiftdate", shiftDate);
    }

    /**
     * For "exconfirm" this only validates and prompts, and the records are written later in
     * confirmCallBack after Yes. "exhis" opens the history list, and "urging" moves on to the
     * dialog.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        FormOperate source = (FormOperate)afterDoOperationEventArgs.getSource();
        String operateKey = source.getOperateKey();
        if (StringUtils.equals(operateKey, "exconfirm")) {
            ListSelectedRowCollection list = ((IListView)this.getView()).getSelectedRows();
            if (CollectionUtils.isEmpty(list)) {
                return;
            }

            List<Long> ids = new ArrayList(list.size());
            Iterator rowIterator = list.iterator();

            while (rowIterator.hasNext()) {
                ListSelectedRow row = (ListSelectedRow)rowIterator.next();
                ids.add((Long)row.getPrimaryKeyValue());
            }

            ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener("exconfirm", this);
            boolean isConfirmed = false;
            // Only rows that still exist are returned, so deleted selections drop out of the
            // checks below.
            DynamicObject[] recordDatas = SERVICE_HELPER.query("confirmstatus,attitemid", new QFilter[]{new QFilter("id", "in", ids)});
            //结果项目为空的数据不允许操作
            List<DynamicObject> recordDataList = Arrays.asList(recordDatas);
            // If any selected row has no result item, the whole batch is blocked. The OK-only box
            // has no callback, so confirmCallBack is never reached.
            List<DynamicObject> filterRes = recordDataList.stream().filter(dyn -> dyn.get("attitemid") == null).collect(Collectors.toList());
            if (filterRes.size() > 0) {
                String message = ResManager.loadKDString("选择的记录中包含结果项目为空的数据，请选择结果项目不为空的记录进行操作。", "ExRecordList_0", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OK);
                return;
            }

            // If even one selected row already has status "1", the whole selection is rejected.
            // Only an all-unconfirmed selection gets the Yes/No box tied to the "exconfirm"
            // callback.
            List<DynamicObject> dynamicObjectList = recordDataList.stream().filter((dyn) -> {
                return HRStringUtils.equals(dyn.getString("confirmstatus"), "1");
            }).collect(Collectors.toList());
            if (dynamicObjectList.size() > 0) {
                isConfirmed = true;
            }

            String message;
            if (!isConfirmed) {
                message = ResManager.loadKDString("确定要将选中的未确认的记录进行确认操作吗?", "ExRecordList_1", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.YesNo, confirmCallBackListener);
            } else {
                message = ResManager.loadKDString("选择的记录中包含已确认的数据，请选择未确认的记录进行操作。", "ExRecordList_2", "wtc-wtte-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OK);
            }
        }

        // Opens the "wtte_exrecordhis" list in a new tab on the generic "bos_list" form, with no
        // filter set here.
        if (StringUtils.equals(operateKey, "exhis")) {
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setFormId("bos_list");
            listShowParameter.setBillFormId("wtte_exrecordhis");
            listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(listShowParameter);
        } else if (HRStringUtils.equals("urging", operateKey)) {
            this.afterDoOperationOfUrging();
        }

    }
}
