/*
 * Limits the list to the record ids passed in by the opening form. When the "ids" custom parameter
 * holds at least one id, an "id in ids" filter is set on the list. With a null or empty list, no
 * filter is added.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;

/**
 *  按传入的 ids 过滤列表数据
 */
public class AttRecordywHisListPlugin extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent event) {
        List<Long> ids = (List<Long>)this.getView().getFormShowParameter().getCustomParam("ids");
        if (!CollectionUtils.isEmpty(ids)) {
            List<QFilter> qFilters = new ArrayList<>(16);
            QFilter qFilter = new QFilter("id", "in", ids);
            qFilters.add(qFilter);
            event.setCustomQFilters(qFilters);
        }
    }


}
