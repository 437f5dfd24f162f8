/*
 * Restricts an attendance-file list to the ids passed in the form's "id" custom parameter, with
 * the default org and data-permission filters removed. Clicking a row stores the selected primary
 * keys as text in the parent view's page cache under "chooseperson".
 */
package kd.wtc.wtte.formplugin.web.revision;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicListBasePlugin;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCPageCache;

public class ReVisionAttFileBaseQueryListPlugin extends HRDynamicListBasePlugin {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);

        // The caller supplies the allowed ids here; a null or empty list becomes [-1], so the list
        // shows no rows rather than every row.
        List<Object> list = (List) getView().getFormShowParameter().getCustomParam("id");

        if (WTCCollections.isEmpty(list)) {
            // 未传入id时初始化为永不满足的条件
            list = Lists.newArrayList(-1);
        }
        QFilter idQFilter = new QFilter("id", "in", list);
        setFilterEvent.addCustomQFilter(idQFilter);
        // 清空默认的主组织过滤和数据权限过滤
        setFilterEvent.setMainOrgQFilter(null);
        setFilterEvent.setDataPermQFilters(Collections.emptyList());
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();

        IFormView parentView = this.getView().getParentView();

        if (parentView != null) {
            WTCPageCache pageCache =new WTCPageCache(parentView);
            // Arrays.toString stores text such as "[101, 102]", not the ids themselves; with no
            // parent view, nothing is stored.
            pageCache.put("chooseperson", Arrays.toString(primaryKeyValues));
        }
    }

}
