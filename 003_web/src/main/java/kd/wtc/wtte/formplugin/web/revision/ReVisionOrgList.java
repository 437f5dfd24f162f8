/*
 * Remembers the organisation a user picks in the list's common filter and offers it as that
 * filter's default on later initialisation. filterContainerSearchClick stores each org field's
 * first value in the page cache under its field name, or removes the entry when the value is
 * empty. It then replays filterContainerInit with the arguments saved from the last
 * initialisation. filterContainerInit fills the default for each org column from the cached org.id
 * entry. When there is none, it uses the list's default organisation.
 */
package kd.wtc.wtte.formplugin.web.revision;

import java.util.List;
import java.util.Map;

import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.util.WTCOrgUtils;

/**
 * @description 列表组织过滤：记住用户选择的组织，重新初始化过滤时作为默认值
 */
public class ReVisionOrgList  extends HRDataBaseList {
    /**
     * Kept from the last filterContainerInit so that a search click can rerun initialisation with
     * the same event.
     */
    private FilterContainerInitArgs initArgs;

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
        if (filterValues.containsKey("customfilter")) {
            List<Map<String, List<Object>>> customfilter = args.getSearchClickEvent().getFilterValues().get("customfilter");
            for (Map<String, List<Object>> filterItem : customfilter) {
                String fieldName = filterItem.get("FieldName").get(0).toString();
                List<Object> item = filterItem.get("Value");
                // 组织的筛选
                if (fieldName.startsWith("org")) {
                    // An empty selection removes the cached value, so the next initialisation
                    // falls back to the list's default organisation.
                    if (item.isEmpty() || "".equals(item.get(0))) {
                        getPageCache().remove(fieldName);
                        continue;
                    }
                    String fieldValue = item.get(0).toString();
                    getPageCache().put(fieldName, fieldValue);
                }
            }
            // 重新赋值
            filterContainerInit(initArgs);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        this.initArgs = args;
        List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 过滤出组织字段
        for (FilterColumn filterColumn : commonFilterColumns) {
            String fieldName = filterColumn.getFieldName();
            if (fieldName.startsWith("org")){
                CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
                // Only the cache entry stored under org.id is read back, whichever org fields were
                // cached on search.
                if(getPageCache().get("org.id") != null) {
                    commonFilterColumn.setDefaultValue(String.valueOf(getPageCache().get("org.id")));
                } else {
                    ListView view = (ListView)getView();
                    long defaultOrgId = WTCOrgUtils.getDefaultOrgIdOfList(view);
                    // A default org id of 0 means there is none, and the column keeps its own
                    // default.
                    if(defaultOrgId != 0L) {
                        commonFilterColumn.setDefaultValue(String.valueOf(defaultOrgId));
                    }
                }
            }
        }
    }
}
