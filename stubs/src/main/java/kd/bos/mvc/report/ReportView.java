// Stand-in for the host platform's report view: a query runs the form plug-ins' checks and the registered
// query plug-in batch by batch, and the report list shows the rows.
package kd.bos.mvc.report;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.report.IReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import standin.Host;

public class ReportView extends FormView implements IReportView {

    public static final String REPORT_LIST = "reportlistap";

    private AbstractReportListDataPlugin dataPlugin;
    private ReportQueryParam queryParam;
    private List<AbstractReportColumn> columns = new ArrayList<>();

    @Override
    public void init(FormShowParameter parameter, String number, String entity, AbstractFormView parent,
                     AbstractFormDataModel dataModel) {
        super.init(parameter, number, entity, parent, dataModel);
        // a report opened with a query parameter starts with its filter values
        if (parameter instanceof ReportShowParameter && ((ReportShowParameter) parameter).getQueryParam() != null) {
            for (FilterItemInfo item : ((ReportShowParameter) parameter).getQueryParam().getFilter().getFilterItems()) {
                Object value = Host.reference(entity, item.getPropName(), item.getValue());
                if (value instanceof DynamicObject && dataModel.getDataEntity().getDataEntityType().getProperties()
                        .get(item.getPropName()) instanceof kd.bos.entity.property.MulBasedataProp) {
                    // a multi-basedata filter field holds the referred rows
                    DynamicObjectCollection rows = new DynamicObjectCollection();
                    rows.add((DynamicObject) value);
                    value = rows;
                }
                dataModel.getDataEntity().set(item.getPropName(), value);
            }
        }
    }

    public void setDataPlugin(AbstractReportListDataPlugin dataPlugin) {
        this.dataPlugin = dataPlugin;
    }

    /** The last query's parameter, else one over the filter fields as they stand. */
    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam != null ? queryParam : newQueryParam();
    }

    private ReportQueryParam newQueryParam() {
        FilterInfo filter = new FilterInfo();
        for (Map.Entry<String, Object> e : getModel().getDataEntity().getDataStorage().entrySet()) {
            if (!"id".equals(e.getKey())) {
                filter.addFilterItem(e.getKey(), e.getValue());
            }
        }
        ReportQueryParam param = new ReportQueryParam();
        param.setFilter(filter);
        return param;
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> out = new ArrayList<>();
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractReportFormPlugin) {
                out.add((AbstractReportFormPlugin) plugin);
            }
        }
        return out;
    }

    /** The query button: check the filter, then query batch by batch and show the rows. */
    @Override
    public void refresh() {
        ReportQueryParam param = newQueryParam();
        try {
            for (AbstractReportFormPlugin plugin : reportPlugins()) {
                if (!plugin.verifyQuery(param)) {
                    return;
                }
            }
            queryParam = param;
            for (AbstractReportFormPlugin plugin : reportPlugins()) {
                plugin.beforeQuery(param);
            }
            DynamicObjectCollection rows = query(param);
            for (AbstractReportFormPlugin plugin : reportPlugins()) {
                plugin.processRowData(REPORT_LIST, rows, param);
            }
            ((ReportList) getControl(REPORT_LIST)).setRows(rows);
            for (AbstractReportFormPlugin plugin : reportPlugins()) {
                plugin.afterQuery(param);
            }
        } catch (KDException e) {
            getMessages().add("error: " + e.getMessage());
        }
    }

    private DynamicObjectCollection query(ReportQueryParam param) {
        DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(formNumber));
        if (dataPlugin == null) {
            return rows;
        }
        dataPlugin.setQueryParam(param);
        try {
            DataSet keys = dataPlugin.queryBatchBy(param);
            List<DataSet> results = new ArrayList<>();
            if (keys == null) {
                results.add(dataPlugin.query(param, null));
            } else {
                List<Row> all = new ArrayList<>();
                keys.forEach(all::add);
                int size = Math.max(1, param.byBatchInfo().getCountPerBatch());
                int index = 0;
                do {
                    param.setCurrentBatch(index, new ArrayList<>(all.subList(Math.min(index * size, all.size()),
                            Math.min((index + 1) * size, all.size()))));
                    results.add(dataPlugin.query(param, null));
                    index++;
                } while (index * size < all.size());
            }
            List<AbstractReportColumn> shown = new ArrayList<>();
            for (DataSet result : results) {
                if (result == null) {
                    continue;
                }
                String[] names = result.getRowMeta().getFieldNames();
                if (shown.isEmpty()) {
                    for (String name : names) {
                        ReportColumn column = new ReportColumn();
                        column.setFieldKey(name);
                        shown.add(column);
                    }
                }
                for (Row row : result) {
                    DynamicObject obj = rows.addNew();
                    for (int i = 0; i < names.length; i++) {
                        obj.set(names[i], row.get(i));
                    }
                }
            }
            if (Host.registry().getProperty(formNumber + ".controls", "").contains("operationcolumnap")) {
                shown.add(new ReportOperationColumn("operationcolumnap"));
            }
            columns = dataPlugin.getColumns(shown);
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
        return rows;
    }

    public List<DynamicObject> getRows() {
        return ((ReportList) getControl(REPORT_LIST)).getRows();
    }

    public List<AbstractReportColumn> getColumns() {
        return columns;
    }

    /** A user clicks the hyperlink of a field in a row (rows count from 1). */
    public void hyperLinkClick(String fieldName, int row) {
        ReportList list = getControl(REPORT_LIST);
        HyperLinkClickEvent event = new HyperLinkClickEvent(list, fieldName, row, list.getRowData(row));
        for (HyperLinkClickListener listener : new ArrayList<>(list.getHyperClickListeners())) {
            listener.hyperLinkClick(event);
        }
    }

    /** A user selects a row (rows count from 1). */
    public void rowClick(int row) {
        ReportList list = getControl(REPORT_LIST);
        for (RowClickEventListener listener : new ArrayList<>(list.getRowClickListeners())) {
            listener.entryRowClick(new RowClickEvent(list, row));
        }
    }
}
