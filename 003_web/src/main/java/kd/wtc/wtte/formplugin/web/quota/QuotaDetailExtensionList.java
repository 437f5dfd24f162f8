/*
 * Lists quota extension records, newest created first, then by latest modification time.
 */
package kd.wtc.wtte.formplugin.web.quota;

import kd.bos.form.events.SetFilterEvent;

/**
 * <p>
 * 定额扩展列表页
 * </p>
 */
public class QuotaDetailExtensionList extends QuotaDetailOrgList {

    @Override
    public void setFilter(SetFilterEvent event) {
        event.setOrderBy("createtime desc,modifytime desc");
    }
}
