/*
 * Supports the attendance-record revision pages at the view layer: day-detail and period pages for
 * trim, reset and move. A lazily created singleton gives page code helpers to fill the attendance
 * org, attach an F7 listener to the item pickers and narrow those lookups by the row's dates and
 * page kind. It also validates value and item edits on the current entry row. openBatchPage opens
 * a modal batch form, and closedCallBackOfBatch expands the data that form returns into entry
 * rows. showResult turns failed rows into a modal result form. Behaviour branches on the view's
 * entity id, using the static sets and map filled once in the static block.
 */
package kd.wtc.wtte.business.revision;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.auth.HRAuthService;
import kd.wtc.wtte.common.constants.RevisionCommonConstants;

/**
 * 考勤档案修订-视图层server
 *
 *
 * @see RevisionCommonConstants
 */
public class RevisionViewService implements RevisionCommonConstants {

    /**
     * Holds the two move page ids. On those pages attitem is a single-value picker and a target
     * item attitemto exists; on all other pages attitem is multi-value.
     */
    private static final Set<String> SET = Sets.newHashSetWithExpectedSize(2);

    public static final Set<String> MOVE_ITEM_SET;

    /**
     * 修订值不能为零的界面
     */
    private static final Set<String> TRIM_SET;

    /**
     * 期间修订界面
     */
    private static final Set<String> PERIOD_SET;

    /**
     * 修订界面对应的批量修订界面
     */
    private static final Map<String, String> MAP;

    static {
        SET.add("wtte_daydetailmove");
        SET.add("wtte_periodmove");
        TRIM_SET = Sets.newHashSetWithExpectedSize(2);
        TRIM_SET.add("wtte_daydetailtrim");
        TRIM_SET.add("wtte_periodtrim");
        MOVE_ITEM_SET = Sets.newHashSetWithExpectedSize(2);
        MOVE_ITEM_SET.add("wtte_moveiteminfo");
        MOVE_ITEM_SET.add("wtte_periodmoveiteminfo");

        // Maps each of the six revision pages to its batch form. openBatchPage looks this up by
        // the current entity id, so an unlisted page yields a null form id.
        MAP = Maps.newHashMapWithExpectedSize(8);
        MAP.put("wtte_daydetailtrim", "wtte_batchdaydetailtrim");
        MAP.put("wtte_daydetailreset", "wtte_batchdaydetailreset");
        MAP.put("wtte_daydetailmove", "wtte_batchdaydetailmove");
        MAP.put("wtte_periodtrim", "wtte_batchperiodtrim");
        MAP.put("wtte_periodmove", "wtte_batchperiodmove");
        MAP.put("wtte_periodreset", "wtte_batchperiodreset");

        // Read only by isPeriod. It holds the three period pages, while the day-detail pages are
        // recognised by explicit id checks in beforeF7Select.
        PERIOD_SET = Sets.newHashSetWithExpectedSize(3);
        PERIOD_SET.add("wtte_periodtrim");
        PERIOD_SET.add("wtte_periodmove");
        PERIOD_SET.add("wtte_periodreset");
    }


    /**
     * Holder-class singleton: the JVM initialises Instance, and so creates the service, only on
     * the first call, and class initialisation makes that creation happen once across threads.
     */
    public static RevisionViewService getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static RevisionViewService instance = new RevisionViewService();
    }

    /**
     * 是否期间修订界面
     */
    public boolean isPeriod(String pageNumber) {
        return PERIOD_SET.contains(pageNumber);
    }


    /**
     * 设置考勤组织
     */
    public void setOrg(IFormView view, String pageId) {

        // 从自定义参数获取考勤组织
        String select_org_id = (String) view.getFormShowParameter().getCustomParam("SELECT_ORG_ID");
        // A non-empty SELECT_ORG_ID custom parameter takes precedence over the user's default
        // permitted org. It is parsed with Long.parseLong, so a non-numeric value throws
        // NumberFormatException.
        long orgId;
        if (HRStringUtils.isNotEmpty(select_org_id)) {
            orgId = Long.parseLong(select_org_id);
        } else {
            // 当前用户有权限的默认考勤组织
            orgId = HRAuthService.getInstance().getUserHasPerOrgId(pageId, "wtte");
        }
        // Writes the header field org, which openBatchPage later requires to be non-null before
        // opening the batch form.
        view.getModel().setValue("org", orgId);
    }


    /**
     * 注册F7的前置事件
     */
    public void registerListener(IFormView view, BeforeF7SelectListener listener) {
        String entityId = view.getEntityId();
        // The control type differs by page, so the same key attitem is fetched as BasedataEdit on
        // move pages and as MulBasedataEdit elsewhere. The null checks let pages that lack a
        // control skip it.
        if (SET.contains(entityId)) {
            BasedataEdit attItem = view.getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(listener);
            }
            BasedataEdit attItemTo = view.getControl("attitemto");
            if (attItemTo != null) {
                attItemTo.addBeforeF7SelectListener(listener);
            }
        } else {
            MulBasedataEdit attItem = view.getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(listener);
            }
        }
    }

    /**
     * 设置考勤项目的QFilter
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent, IFormView view) {
        String key = ((BasedataEdit) beforeF7SelectEvent.getSource()).getKey();
        if (HRStringUtils.equals("attitem", key) || HRStringUtils.equals("attitemto", key)) {
            // The filter depends on the dates of the current entry row. If either date is missing,
            // the lookup is cancelled with an error rather than opened unfiltered.
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            Date startDate = row.getDate("startdate");
            Date endDate = row.getDate("enddate");
            if (startDate == null || endDate == null) {
                view.showErrorNotification(RevisionKDStringHelper.dateEmpty());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            String entityId = view.getEntityId();
            boolean isDayDetail = false;
            // isDayDetail only chooses which item type getItemQFilter excludes.
            if (HRStringUtils.equals("wtte_daydetailtrim", entityId)
                    || HRStringUtils.equals("wtte_daydetailreset", entityId)
                    || HRStringUtils.equals("wtte_daydetailmove", entityId)) {
                isDayDetail = true;
            }
            beforeF7SelectEvent.addCustomQFilter(getItemQFilter(startDate, endDate, isDayDetail));
        }


    }

    /**
     * 获取考勤项目QFilter
     */
    public QFilter getItemQFilter(Date startDate, Date endDate, boolean isDayDetail) {
        // Day-detail pages exclude itemtype "3" and the other pages exclude "1". Every caller also
        // requires isorginattitem "0" and issave "1", and requires the item's validity window to
        // cover the whole range: firstbsed <= start and bsled >= end. Example: for a row from day
        // 5 to day 20, an item valid from day 1 to day 31 matches, while one whose bsled is day 15
        // does not. A null date drops only its own bound.
        QFilter itemType = null;
        if (isDayDetail) {
            itemType = new QFilter("itemtype", "!=", "3");
        } else {
            itemType = new QFilter("itemtype", "!=", "1");
        }
        itemType.and(new QFilter("isorginattitem", "=", "0"));
        itemType.and(new QFilter("issave", "=", "1"));
        if (startDate != null) {
            itemType.and(new QFilter("firstbsed", "<=", startDate));
        }
        if (endDate != null) {
            itemType.and(new QFilter("bsled", ">=", endDate));
        }
        return itemType;
    }

    /**
     * 改变属性的处理.
     *
     * @param view        视图
     * @param changeField 改变的fieldKey
     */
    public void propertyChanged(IFormView view, String changeField) {
        String entityId = view.getEntityId();
        // Zero checks apply only to trim pages. A zero value raises an error notification, but the
        // value stays in the row. A cleared (null) value is ignored.
        if (HRStringUtils.equals("value", changeField)) {
            if (!TRIM_SET.contains(entityId)) {
                return;
            }
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            BigDecimal bigDecimal = row.getBigDecimal("value");
            if (bigDecimal == null) {
                return;
            }
            if (bigDecimal.compareTo(BigDecimal.ZERO) == 0) {
                view.showErrorNotification(RevisionKDStringHelper.notZero());
            }
        } else if (HRStringUtils.equals("attitem", changeField) || HRStringUtils.equals("attitemto", changeField)) {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            int entryCurrentRowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
            DynamicObject row = entryEntity.get(entryCurrentRowIndex);
            // Move pages compare source and target items. Other pages check that all items in the
            // multi-select share one unit.
            if (SET.contains(entityId)) {
                propertyChangedOfMove(row, view, changeField);
            } else {
                propertyChanged(row, view, changeField);
            }
        }


    }

    /**
     * 转移界面考勤项目变更时设置单位并校验
     */
    private void propertyChangedOfMove(DynamicObject row, IFormView view, String changeField) {
        // itemunit follows the source item's unit as soon as it is set. Once both items are
        // chosen, a unit mismatch and equal boid values each raise their own error, so both can
        // appear for one edit.
        if (HRStringUtils.equals("attitem", changeField) || HRStringUtils.equals("attitemto", changeField)) {
            DynamicObject attItem = row.getDynamicObject("attitem");

            if (!HRObjectUtils.isEmpty(attItem)) {
                view.getModel().setValue("itemunit", attItem.getString("unit"));
            }
            DynamicObject attItemTo = row.getDynamicObject("attitemto");
            if (!HRObjectUtils.isEmpty(attItem) && !HRObjectUtils.isEmpty(attItemTo)) {
                String unit = attItem.getString("unit");
                String unit2 = attItemTo.getString("unit");
                if (!HRStringUtils.equals(unit, unit2)) {
                    view.showErrorNotification(RevisionKDStringHelper.notSameUnit());
                }
                long toBoId = attItemTo.getLong("boid");
                long boId = attItem.getLong("boid");
                if (toBoId == boId) {
                    view.showErrorNotification(RevisionKDStringHelper.sameItem());
                }
            }
        }
    }

    /**
     * 根据考勤项目的单位 单位锁定，有异常弹窗
     */
    private void propertyChanged(DynamicObject row, IFormView view, String changeField) {
        // Collects the distinct units of the selected items. Example: two items with unit A and
        // one with unit B give a set of size 2, so a tip is shown and itemunit is left unchanged.
        // With a single unit, the first item's unit is written. An empty selection changes
        // nothing.
        if (HRStringUtils.equals("attitem", changeField)) {
            DynamicObjectCollection attItem = row.getDynamicObjectCollection("attitem");
            if (attItem != null && !attItem.isEmpty()) {

                Set<String> unitSet = Sets.newHashSetWithExpectedSize(attItem.size());
                for (DynamicObject dy : attItem) {
                    unitSet.add(dy.getString("fbasedataid.unit"));
                }
                if (unitSet.size() > 1) {
                    view.showTipNotification(RevisionKDStringHelper.notSameAttItemUnit());
                    return;
                }
                view.getModel().setValue("itemunit", attItem.get(0).get("fbasedataid.unit"));
            }
        }
    }

    /**
     * 打开批量修订界面
     */
    public void openBatchPage(IFormView view, CloseCallBack closeCallBack) {
        // Batch entry needs an attendance org; without one, no form is opened.
        Object value = view.getModel().getValue("org");
        if (value == null) {
            view.showErrorNotification(RevisionKDStringHelper.attOrgEmpty());
            return;
        }
        String entityId = view.getEntityId();
        String formId = MAP.get(entityId);
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId(formId);
        // The batch form is modal, and the caller's callback receives its return data.
        // closedCallBackOfBatch expects that data as a map.
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCloseCallBack(closeCallBack);
        // Passes the originating page id, a permission item id and the parent F7 property through
        // as custom parameters for the batch form.
        formShowParameter.setCustomParam("customHREntityNumber", entityId);
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        formShowParameter.setCustomParam("custom_parent_f7_prop", "attfilebase.affiliateadminorg");

        view.showForm(formShowParameter);

    }

    /**
     * 批量修订界面关闭回调
     */
    public void closedCallBackOfBatch(IFormView view, Object returnData) {
        // The return map must carry the lists attitem and attfile and the dates startdate and
        // enddate. One row is created per file × item pair; for example, 3 files and 2 items
        // append 6 rows.
        Map<String, Object> map = (Map<String, Object>) returnData;
        List<DynamicObject> attItem = (List<DynamicObject>) map.get("attitem");
        List<DynamicObject> attFile = (List<DynamicObject>) map.get("attfile");
        Date startDate = (Date) map.get("startdate");
        Date endDate = (Date) map.get("enddate");
        String entityId = view.getEntityId();
        int count = attItem.size() * attFile.size();
        // 批量赋值
        IDataModel model = view.getModel();
        // All row values are written between beginInit and endInit, and the grid is refreshed with
        // updateView only after endInit.
        model.beginInit();
        DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
        // New rows are appended after the existing ones, so curNum starts at the old row count and
        // advances once per pair. The outer loop over files groups the new rows by file.
        int curNum = entryEntity.size();
        model.batchCreateNewEntryRow("entryentity", count);
        // The start and end field keys are read from the daterangefield control instead of being
        // hard-coded, so the code follows whichever fields that control binds.
        DateRangeEdit dateRangeEdit = (DateRangeEdit) view.getControl("daterangefield");
        String startDateFieldKey = dateRangeEdit.getStartDateFieldKey();
        String endDateFieldKey = dateRangeEdit.getEndDateFieldKey();
        for (DynamicObject attFileDy : attFile) {
            for (DynamicObject attItemDy : attItem) {
                model.setValue("attfilebase", attFileDy.getLong("boid"), curNum);
                model.setValue("attitem", attItemDy.get("attitem"), curNum);
                if (SET.contains(entityId)) {
                    // 转移
                    model.setValue("attitemto", attItemDy.get("attitemto"), curNum);
                }
                BigDecimal value = attItemDy.getBigDecimal("value");
                // On trim pages, an item entered with type "reduce" is stored as a negative
                // amount; for example, 2 becomes -2. Other pages store the value as given.
                if (HRStringUtils.equals("wtte_daydetailtrim", entityId)
                        || HRStringUtils.equals("wtte_periodtrim", entityId)) {
                    String type = attItemDy.getString("type");
                    if (HRStringUtils.equals("reduce", type)) {
                        // 减少
                        value = value.negate();
                    }
                }
                model.setValue("value", value, curNum);
                model.setValue("itemunit", attItemDy.get("itemunit"), curNum);
                // The single date field is filled only on pages that have a datefield control.
                // Every page also gets the range fields.
                DateEdit dateEdit = view.getControl("datefield");
                if (dateEdit != null) {
                    model.setValue("datefield", startDate, curNum);
                }
                model.setValue(startDateFieldKey, startDate, curNum);
                model.setValue(endDateFieldKey, endDate, curNum);
                curNum++;
            }

        }
        model.endInit();
        view.updateView("entryentity");
    }

    /**
     * 打开失败结果
     */
    public void showResult(IFormView view, List<DynamicObject> failDyList, int sumNum, String page) {
        // Builds one display map per failed row for the result form, which receives them as
        // faildata.
        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(failDyList.size());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        for (DynamicObject dy : failDyList) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(8);
            // name
            DynamicObject attFileDy = dy.getDynamicObject("attfilebase");
            map.put("name", attFileDy.getString("name"));
            map.put("number", attFileDy.getString("number"));
            map.put("attpersonnumber", attFileDy.getString("attperson.number"));

            // Shows the range as two yyyy-MM-dd dates joined by a hyphen.
            map.put("daterange", simpleDateFormat.format(dy.getDate("startdate"))
                    + "-" + simpleDateFormat.format(dy.getDate("enddate")));

            // Move pages show the source and target item names. Other pages join the localised
            // names of all selected items with "、"; a name that is not an OrmLocaleValue
            // contributes an empty string.
            if (HRStringUtils.equals("wtte_daydetailmove", page)
                    || HRStringUtils.equals("wtte_periodmove", page)) {
                map.put("moveitemname", dy.getString("attitem.name"));
                map.put("moveitemtoname", dy.getString("attitemto.name"));
            } else {
                DynamicObjectCollection coll = dy.getDynamicObjectCollection("attitem");
                List<String> collect = coll.stream()
                        .map(dd -> {
                            Object obj = dd.get("fbasedataid.name");
                            if (obj instanceof OrmLocaleValue) {
                                OrmLocaleValue olv = (OrmLocaleValue) obj;
                                return olv.getLocaleValue();
                            }
                            return "";
                        }).collect(Collectors.toList());
                map.put("itemname", String.join("、", collect));
            }
            map.put("value", dy.get("value"));
            map.put("itemunit", dy.getString("itemunit"));
            map.put("failreason", dy.getString("failreason"));
            list.add(map);
        }
        FormShowParameter showParameter = new FormShowParameter();

        showParameter.setFormId("wtte_revisionresult");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // sumnum is the caller's total. failnum is the size of the failure list, so the result
        // form can show both counts.
        showParameter.setCustomParam("sumnum", sumNum);
        showParameter.setCustomParam("failnum", failDyList.size());
        showParameter.setCustomParam("faildata", list);
        showParameter.setCustomParam("page", page);
        view.showForm(showParameter);
    }
}
