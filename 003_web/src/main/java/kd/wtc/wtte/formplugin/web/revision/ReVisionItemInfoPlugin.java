/*
 * Limits and checks the attendance item pickers on revision item forms, which are opened from a
 * parent form that holds the dates. registerListener attaches this plugin to the attitem picker,
 * and also to attitemto on entities in RevisionViewService.MOVE_ITEM_SET. beforeF7Select then
 * reads a date range from the parent's data entity and adds the filter that RevisionViewService
 * builds for that range. The parent fields it reads depend on isDay: startdate and enddate for the
 * three pages it lists, and datefield for every other page. propertyChanged keeps itemunit in step
 * with the chosen items and warns when units differ or when source and target items match.
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtte.business.revision.ItemInfoViewService;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.RevisionViewService;

/**
 * @description 项目明细页面 公共plugin：限制项目选择F7的范围
 */
public class ReVisionItemInfoPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Shared service instance; beforeBindData hands the view to it before data is bound.
     */
    private ItemInfoViewService service = ItemInfoViewService.getInstance();

    @Override
    public void beforeBindData(EventObject event) {
        super.beforeBindData(event);
        service.beforeBindData(getView());
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IFormView parentView = getView().getParentView();
        // Only pages that read datefield are checked here; pages that isDay accepts take their
        // dates from startdate and enddate when the picker opens.
        if (parentView != null && !isDay()) {
            DynamicObject dataEntity = parentView.getModel().getDataEntity();
            Date date = dataEntity.getDate("datefield");
            if (date == null) {
                // 未选择日期时不可选择考勤项目
                this.getView().setEnable(Boolean.FALSE, "attitem");
            }
        }
    }

    @Override
    public void registerListener(final EventObject e) {
        super.registerListener(e);
        String entityId = getView().getEntityId();

        // On move entities attitem and attitemto are single-value pickers, and both need the date
        // filter; other entities have one multi-value attitem picker. Each control is null-checked
        // because a given form may not contain it.
        if (RevisionViewService.MOVE_ITEM_SET.contains(entityId)) {
            // 移动项目 字段名称是BasedataEdit
            BasedataEdit attItem = getView().getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(this);
            }

            BasedataEdit attItemTo = getView().getControl("attitemto");
            if (attItemTo != null) {
                attItemTo.addBeforeF7SelectListener(this);
            }
        } else {
            MulBasedataEdit attItem = getView().getControl("attitem");
            if (attItem != null) {
                attItem.addBeforeF7SelectListener(this);
            }
        }
    }

    /**
     * Decides which parent fields give the item date range in beforeF7Select, and whether
     * afterCreateNewData checks datefield.
     */
    private boolean isDay() {
        // 日明细的项目页面
        String entityId = getView().getEntityId();
        return HRStringUtils.equals("wtte_trimiteminfo", entityId)
                || HRStringUtils.equals("wtte_resetiteminfo", entityId)
                || HRStringUtils.equals("wtte_moveiteminfo", entityId);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String key = ((BasedataEdit)beforeF7SelectEvent.getSource()).getKey();
        // Other pickers pass through with no extra filter.
        if (HRStringUtils.equals("attitem", key) || HRStringUtils.equals("attitemto", key)) {
            Date startDate;
            Date endDate;
            boolean isDayDetail = false;
            IFormView parentView = getView().getParentView();
            // Without a parent view there is no date to filter by, so the picker is not opened at
            // all.
            if(parentView == null) {
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            DynamicObject dataEntity = parentView.getModel().getDataEntity();
            if(isDay()) {
                isDayDetail = true;
                startDate = dataEntity.getDate("startdate");
                endDate = dataEntity.getDate("enddate");
            } else {
                // Both ends come from one field, so the range is a single day: datefield D gives
                // the range D to D.
                startDate = dataEntity.getDate("datefield");
                endDate = dataEntity.getDate("datefield");
            }
            // A missing date on either end cancels the picker and shows an error, instead of
            // opening it with no date limit.
            if (startDate == null || endDate == null) {
                getView().showErrorNotification(RevisionKDStringHelper.dateEmpty());
                beforeF7SelectEvent.setCancel(true);
                return;
            }
            // isDayDetail tells the service which kind of page the range comes from; the returned
            // filter is added on top of the picker's own filters.
            QFilter itemType = RevisionViewService.getInstance().getItemQFilter(startDate, endDate, isDayDetail);
            beforeF7SelectEvent.addCustomQFilter(itemType);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        PropertyChangedArgs propertyChangedArgs = e;
        String changeKey = propertyChangedArgs.getProperty().getName();
        if (HRStringUtils.equals("attitem", changeKey)) {
            // 考勤项目
            propertyChangedOfAttItem();
        } else if (HRStringUtils.equals("attitemto", changeKey)) {
            // 移动项目
            // 单位不同，不可录入
            DynamicObject attItemTo = getModel().getDataEntity().getDynamicObject("attitemto");
            // Both items must be chosen before they can be compared, so picking the target first
            // shows nothing.
            if (HRObjectUtils.isEmpty(attItemTo)) {
                return;
            }

            DynamicObject attItem = getModel().getDataEntity().getDynamicObject("attitem");
            if (HRObjectUtils.isEmpty(attItem)) {
                return;
            }

            String itemUnit = attItem.getString("unit");
            String unit = attItemTo.getString("unit");

            // The unit check is skipped when the source item has no unit. Neither warning clears
            // the chosen value.
            if (HRStringUtils.isNotEmpty(itemUnit) && !HRStringUtils.equals(unit, itemUnit)) {
                getView().showErrorNotification(RevisionKDStringHelper.notSameUnit());
            }
            // 移动的项目和移动到的项目不可以相同
            long toBoId = attItemTo.getLong("boid");
            long boId = attItem.getLong("boid");
            // Items are compared by boid rather than by the row id.
            if (toBoId == boId) {
                getView().showErrorNotification(RevisionKDStringHelper.sameItem());
            }
        }
    }

    private void propertyChangedOfAttItem() {
        String entityId = getView().getEntityId();
        // On move entities attitem holds a single item; on all other entities it is a multi-value
        // collection of rows.
        if (HRStringUtils.equals("wtte_moveiteminfo", entityId) || HRStringUtils.equals("wtte_periodmoveiteminfo", entityId)) {
            // 移动列表
            propertyChangeMove();
        } else {
            // 要判断单位是否相同，单位不同的项目，不可同时录入
            DynamicObjectCollection attItem = getModel().getDataEntity().getDynamicObjectCollection("attitem");
            if (attItem.isEmpty()) {
                return;
            }

            // Collects each selected row's unit. A row without a unit adds null as a separate
            // entry, so it also counts as a different unit.
            Set<String> unitSet = Sets.newHashSetWithExpectedSize(attItem.size());
            for (DynamicObject dy : attItem) {
                unitSet.add(dy.getString("fbasedataid.unit"));
            }
            // Example: units hour and day give a set of size 2, so the error shows and itemunit
            // keeps its old value.
            if (unitSet.size() > 1) {
                getView().showErrorNotification(RevisionKDStringHelper.notSameAttItemUnit());
                return;
            }
            // 更新单位
            getModel().setValue("itemunit", attItem.get(0).get("fbasedataid.unit"));
        }
    }

    /**
     * Move-page version of the attitem handling, where both fields are single items.
     */
    private void propertyChangeMove() {
        DynamicObject attItem = getModel().getDataEntity().getDynamicObject("attitem");
        if (HRObjectUtils.isEmpty(attItem)) {
            return;
        }
        // 修改单位
        getModel().setValue("itemunit", attItem.getString("unit"));

        DynamicObject attItemTo = getModel().getDataEntity().getDynamicObject("attitemto");
        if (HRObjectUtils.isEmpty(attItemTo)) {
            return;
        }

        // 单位不同，不可录入
        String unit = attItemTo.getString("unit");
        String itemUnit = attItem.getString("unit");

        // 移动的项目和移动到的项目不可以相同
        long toBoId = attItemTo.getLong("boid");
        long boId = attItem.getLong("boid");
        if (toBoId == boId) {
            getView().showErrorNotification(RevisionKDStringHelper.sameItem());
        }

        // Same rule as the attitemto branch of propertyChanged: a source without a unit is not
        // compared.
        if (HRStringUtils.isNotEmpty(itemUnit) && !HRStringUtils.equals(unit, itemUnit)) {
            getView().showErrorNotification(RevisionKDStringHelper.notSameUnit());
        }
    }
}
