/*
 * List plugin for the incremental calculation log history that shows each row's retry count raised
 * by one and lowers filter values by one. Filters typed against the shown value therefore match
 * the stored value. The two hooks use the same offset of one, so changing it in one place means
 * changing it in the other.
 */
package kd.wtc.wtte.formplugin.web.incrcalc;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/***
 * 增量算据日志历史列表插件
 */
public class BillIncrCalcList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        // 列表展示的重试次数已加1，设置过滤则需要减1，以便于匹配实体的原始值
        for (QFilter qFilter : qFilters) {
            if ("retrynum".equals(qFilter.getProperty())) {
                // Example: a user filters on 3, and the filter is rewritten to 2, which is the
                // stored value of rows shown as 3.
                Integer value = (Integer) qFilter.getValue();
                value = value - 1;
                qFilter.__setValue(value);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Rows are changed in memory after the default provider loads each page, so only the
        // returned page is affected.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                for (DynamicObject row : rows) {
                    // The same retrynum property is read as BigDecimal here, while the filter side
                    // casts it to Integer.
                    BigDecimal retryNum = row.getBigDecimal("retrynum");
                    // 展示值为存储的重试次数加1，为空时为1
                    BigDecimal calculateNum = retryNum == null ? BigDecimal.ONE : retryNum.add(BigDecimal.ONE);
                    row.set("retrynum", calculateNum);
                }
                return rows;
            }
        });
    }
}
