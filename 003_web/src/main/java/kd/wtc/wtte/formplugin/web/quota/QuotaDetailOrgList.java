/*
 * Keeps the organisation filter of the quota-detail list in step with what the user last searched.
 * On a search, each org-prefixed custom filter value is saved to the page cache, or removed when
 * it is empty, and then the filter container is initialised again. Initialisation sets the default
 * of each org-prefixed common filter column, taking the cached "org.id" value first and falling
 * back to the list's default organisation. The search handler reuses the init arguments captured
 * by the most recent initialisation.
 */
package kd.wtc.wtte.formplugin.web.quota;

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
 * @Description 额度明细列表插件，按组织设置过滤条件默认值
 */
public class QuotaDetailOrgList extends HRDataBaseList {
	/**
	 * Captured on each filterContainerInit so that a search click can re-run initialisation with
	 * the same event.
	 */
	private FilterContainerInitArgs initArgs;

	@Override
	public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
		super.filterContainerSearchClick(args);
		Map<String, List<Map<String, List<Object>>>> filterValues = args.getSearchClickEvent().getFilterValues();
		//处理自定义过滤条件
		if (filterValues.containsKey("customfilter")) {
			@SuppressWarnings("unchecked")
			List<Map<String, List<Object>>> customfilter = (List<Map<String, List<Object>>>)args.getSearchClickEvent()
				.getFilterValues().get("customfilter");
			for (Map<String, List<Object>> filterItem : customfilter) {
				String fieldName = filterItem.get("FieldName").get(0).toString();
				List<Object> item = filterItem.get("Value");
				if(fieldName.startsWith("org")){
					// An empty value list, or a first value of "", counts as a cleared filter;
					// dropping the cache entry lets the default organisation apply again.
					if (item.isEmpty() || "".equals(item.get(0))){
						getPageCache().remove(fieldName);
						continue;
					}
					String fieldValue = item.get(0).toString();
					getPageCache().put(fieldName, fieldValue);
				}
			}
			// Re-initialising applies the values just cached as column defaults.
			filterContainerInit(initArgs);
		}
	}

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		this.initArgs = args;
		// 监听过滤条件初始化事件
		List<FilterColumn> commonFilterColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
		for (FilterColumn filterColumn : commonFilterColumns) {
			String fieldName = filterColumn.getFieldName();
			if (fieldName.startsWith("org")) {
				CommonFilterColumn commonFilterColumn = (CommonFilterColumn)filterColumn;
				// Only the cache entry under the key "org.id" is read, so a value saved under
				// another org-prefixed field name does not change the default.
				if(null!=getPageCache().get("org.id")){
					commonFilterColumn.setDefaultValue(String.valueOf(getPageCache().get("org.id")));
				}else{
					ListView view = (ListView)this.getView();
					long defaultOrgId = WTCOrgUtils.getDefaultOrgIdOfList(view);
					// A result of 0 means no default organisation was found, so the column is left
					// without a default.
					if(defaultOrgId !=0){
						commonFilterColumn.setDefaultValue(String.valueOf(defaultOrgId));
					}
				}
			}
		}
	}

}
