/*
 * Helpers for the attendance-record query form. Some turn filter values into QFilter conditions
 * appended to a list that the caller owns. Others read filter items, clear dependent fields when
 * the organisation changes, and limit a date range to a number of months set in a system
 * parameter.
 */
package kd.wtc.wtte.business.viewcalsteps;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.enums.AttrecordOperEnmus;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.common.enums.AttrecordPromptEnum;

public final class AttRecordUtils {


    /**
     * 描述：添加过滤条件
     */
    public static void addQFilter(Object strQFilters, String key, List<QFilter> qFilters) {
        // A blank value, or one equal to the ALL option's number, adds no condition, so choosing
        // "all" leaves the query unfiltered.
        if (StringUtils.isNotBlank(strQFilters) && !String.valueOf(strQFilters).equals(AttrecordOperEnmus.ALL.getNumber())) {
            qFilters.add(new QFilter(key, "=", strQFilters));
        }
    }

    /***
     * desc:获取过滤字段值
     * param: [filterInfo, clazz, key]
     * return: T
     */
    public static <T> T filterDyCollection(FilterInfo filterInfo, Class<T> clazz, String key) {
        T res = null;
        // Returns null when the filter has no item for the key.
        FilterItemInfo filterItemInfo = filterInfo.getFilterItem(key);
        if (filterItemInfo != null) {
            res = (T) filterItemInfo.getValue();
        }
        return res;
    }

    /**
     * 描述: 添加动态对象集合过滤
     */
    public static void addQFilter(DynamicObjectCollection dyc, String key, List<QFilter> qFilters) {
        // A null or empty collection adds no condition instead of an empty in-list; otherwise the
        // primary key of each object goes into one "in" filter.
        if (dyc != null && dyc.size() > 0) {
            List<Object> list = new ArrayList<Object>(dyc.size());
            for (DynamicObject dy : dyc) {
                list.add(dy.getPkValue());
            }
            qFilters.add(new QFilter(key, "in", list));
        }
    }


    /**
     * 添加动态对象过滤
     */
    public static void addQFilter(DynamicObject dy, String key, List<QFilter> qFilters) {
        // Needs the object, the list and the key all present, and filters on the object's "id"
        // field.
        if (dy != null && qFilters != null && HRStringUtils.isNotEmpty(key)) {
            qFilters.add(new QFilter(key, "=", dy.get("id")));
        }
    }

    /***
     *desc:检验组织是否为空
     * param: [dy, view]
     * return: boolean
     */
    public static boolean checkOrg(DynamicObject dy, IFormView view) {
        // Prompts only when the organisation is missing and a view exists; with a null view the
        // check passes even without an organisation.
        if (dy == null && view != null) {
            view.showTipNotification(AttrecordPromptEnum.ORG_DESC.load());
            return false;
        }
        return true;
    }


    /**
     * 描述：清空界面控件值
     */
    public static void clearViewKey(String name, IDataModel model) {
        // Only the con_org field has dependants: changing it clears the plan and period fields,
        // and any other name does nothing.
        if (HRStringUtils.equals("con_org", name)) {
            Set<String> clearSet = Sets.newHashSetWithExpectedSize(16);
            clearSet.add("con_showplan");
            clearSet.add("attperiodentry");
            clearViewKey(clearSet, model);
        }
    }


    /***
     *desc: 清空对应字段的值
     * param: [clearSet, model]
     * return: void
     */
    public static void clearViewKey(Set<String> clearSet, IDataModel model) {
        // Each listed field is set to null through the model; an empty set or a null model changes
        // nothing.
        if (!CollectionUtils.isEmpty(clearSet) && model != null) {
            for (String clearKet : clearSet) {
                model.setValue(clearKet, null);
            }
        }
    }


    /**
     * 描述：时间跨度不能超过系统参数配置的月数（默认一个月）
     */
    public static boolean checkQwndate(String beginDateKer, String endDateKer, IFormView view, String changeKey) {
        // Missing field keys or a missing view count as passing.
        if (HRStringUtils.isEmpty(beginDateKer) || HRStringUtils.isEmpty(endDateKer) || view == null) {
            return true;
        }
        IDataModel model = view.getModel();
        Date beginDate = model.getDataEntity().getDate(beginDateKer);
        Date endDate = model.getDataEntity().getDate(endDateKer);
        // An unfilled begin or end date also passes.
        if (beginDate == null || endDate == null) {
            return true;
        }
        // The allowed span in months comes from a system parameter with a default of 1; a value of
        // zero or less, or any failure reading it, falls back to 1.
        int addMonth = 1;
        try {
            String paramValue = "kd.wtc.wtte.attreport.queryRangeMonth";
            addMonth = WTCAppContextHelper.getSysParams().getIntValue(paramValue, 1);
            if (addMonth <= 0) {
                addMonth = 1;
            }
        } catch (Exception e) {
            addMonth = 1;
        }
        Date date = HRDateTimeUtils.addMonth(beginDate, addMonth);
        // The end must be strictly before the begin date plus the months. With 1 month and a begin
        // on day 10, the limit is day 10 of the next month: an end on day 9 passes, and day 10
        // fails.
        if (endDate.before(date)) {
            return true;
        }
        // On failure the field the user just changed is cleared before the prompt is shown.
        model.setValue(changeKey, null);
        view.showTipNotification(AttrecordPromptEnum.DATE_ACROSS_ONE.load());
        return false;
    }
}
