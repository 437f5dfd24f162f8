/*
 * Static helpers shared by revision pages. They open a modal list of step details for one revision
 * record, find the earliest start or latest end across revision records, collect attendance item
 * boids from either a single-value or a multi-value field, and query archive base data by bo id
 * without a permission check.
 */
package kd.wtc.wtte.business.utils;

import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.common.enums.RevisionFunEnum;

import org.apache.commons.collections.CollectionUtils;

/**
 * 补核算抽取的公共代码
 **/
public class RevisionHelp {


    /**
     * 打开补核算页面
     *
     * @param revisionFunEnum  补算功能枚举
     * @param view             View
     * @param pkId             补核算记录ID
     */
    public static void openRevisionPage(RevisionFunEnum revisionFunEnum, IFormView view, Object pkId) {

        // A null function enum shows no page at all.
        if (revisionFunEnum == null) {
            return;
        }

        //创建单据查询视图
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.setFormId("wtte_detailboslist");
        // The list form is fixed while the bill form comes from the enum's step page, so each
        // revision function lists its own step entity.
        listShowParameter.setBillFormId(revisionFunEnum.getStepPage());
        listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        //默认窗口设置为960 * 580
        StyleCss styleCss = new StyleCss();
        styleCss.setWidth("960");
        styleCss.setHeight("580");
        listShowParameter.getOpenStyle().setInlineStyleCss(styleCss);
        //自定义不显示单据标题
        listShowParameter.setShowTitle(false);
        //设置标题
        listShowParameter.setCaption(new StringBuilder(revisionFunEnum.getValue()).append(RevisionKDStringHelper.detail()).toString());
        listShowParameter.setHasRight(true);

        ListFilterParameter listFilterParameter = new ListFilterParameter();
        //设置过滤数据
        QFilter revisionIdFilter = new QFilter("revisionhisid", "=", pkId);
        listFilterParameter.setFilter(revisionIdFilter);
        listShowParameter.setListFilterParameter(listFilterParameter);

        view.showForm(listShowParameter);
    }


    /**
     * 获取起止时间
     *
     * @param dynamicObjectList {@link List}
     * @param isMin             true取最小值，false取最大值
     * @return {@link Date}
     */
    public static Date getMaxOrMinDate(List<DynamicObject> dynamicObjectList, boolean isMin) {
        // Each search starts from the opposite extreme: the minimum starts at the max end date and
        // only moves down to smaller start dates, and the maximum starts at the min end date and
        // only moves up. Records missing either date are skipped, and an empty list returns the
        // starting value. Example: ranges 03-01..03-10 and 02-15..02-20 give a minimum of 02-15
        // and a maximum of 03-10.
        Date date = isMin ? WTCHisServiceHelper.getMaxEndDate() : WTCHisServiceHelper.getMinEndDate();
        for (DynamicObject dynamicObject : dynamicObjectList) {
            Date startDate = dynamicObject.getDate("revisionstartdate");
            Date endDate = dynamicObject.getDate("revisionenddate");
            if (startDate != null && endDate != null) {
                if (!isMin && endDate.getTime() >= date.getTime()) {
                    date = endDate;
                }
                if (isMin && startDate.getTime() <= date.getTime()) {
                    date = startDate;
                }
            }
        }
        return date;
    }


    /**
     * 获取考勤项目Id
     *
     * @param dynamicObject {@link DynamicObject}
     * @return 考勤项目ID
     */
    public static Set<Object> getAttItemIds(DynamicObject dynamicObject) {
        Set<Object> ids = Sets.newHashSetWithExpectedSize(16);
        // attitem may be a multi-value collection whose rows hold the base data under fbasedataid,
        // or a single base data object. Both shapes yield a set of boids, and an empty or null
        // field gives an empty set.
        if (dynamicObject.get("attitem") instanceof DynamicObjectCollection) {
            DynamicObjectCollection attItems = dynamicObject.getDynamicObjectCollection("attitem");
            if (CollectionUtils.isEmpty(attItems)) {
                return ids;
            }
            for (DynamicObject attItem : attItems) {
                DynamicObject baseData = attItem.getDynamicObject("fbasedataid");
                ids.add(baseData.getLong("boid"));
            }
        } else {
            DynamicObject attItem = dynamicObject.getDynamicObject("attitem");
            if (attItem == null) {
                return ids;
            }
            ids.add(attItem.getLong("boid"));
        }
        return ids;
    }

    /**
     * Permission checking is turned off and only startdate, enddate and boid are loaded for the
     * given bo ids.
     */
    public static List<DynamicObject> queryAttFileBaseData(Set<Long> fileBoIds) {
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam();
        attFileQueryParam.setAuthCheck(false);
        attFileQueryParam.setSetBoIds(fileBoIds);
        attFileQueryParam.setProperties("startdate,enddate,boid");
        return AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
    }

}
