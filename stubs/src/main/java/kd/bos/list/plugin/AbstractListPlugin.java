// Stand-in for the host platform's list plug-in base.
package kd.bos.list.plugin;

import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.mvc.list.ListView;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    public void setFilter(SetFilterEvent e) {
    }

    public void filterContainerInit(FilterContainerInitArgs args) {
    }

    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
    }

    public void listRowClick(ListRowClickEvent evt) {
    }

    public ListSelectedRowCollection getSelectedRows() {
        return ((ListView) getView()).getSelectedRows();
    }

    public Object getFocusRowPkId() {
        return ((ListView) getView()).getFocusRowPkId();
    }

    public void beforeCreateListDataProvider(kd.bos.form.events.BeforeCreateListDataProviderArgs args) {
    }

    public void billListHyperLinkClick(kd.bos.form.events.HyperLinkClickArgs args) {
    }

    /** The main organisations chosen for the list: the stand-in's list has no org selector, the login org is it. */
    public java.util.List<Long> getSelectedMainOrgIds() {
        return java.util.Collections.singletonList(kd.bos.context.RequestContext.get().getOrgId());
    }

    public void packageData(kd.bos.entity.datamodel.events.PackageDataEvent e) {
    }

    public void beforeCreateListColumns(kd.bos.form.events.BeforeCreateListColumnsArgs args) {
    }

    public void beforeExportFile(kd.bos.form.events.BeforeExportFileEvent e) {
    }

    public void afterExportFile(kd.bos.form.events.ExportFileEvent e) {
    }

    /** Before a list's export query: the plug-in may select more fields. */
    public void beforeQueryOfExport(kd.bos.form.events.BeforeQueryOfExportEvent e) {
    }

    /** After a list's export query: the plug-in may fill the rows to export. */
    public void afterQueryOfExport(kd.bos.form.events.AfterQueryOfExportEvent e) {
    }
}
