// Stand-in for the host platform's list view: its rows are the store's rows of the list's entity that pass its filters.
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import standin.Store;

public class ListView extends FormView implements IListView {

    private boolean columnsCreated;

    private List<DynamicObject> rows = new ArrayList<>();
    private final List<kd.bos.filter.FilterColumn> commonFilterColumns = new ArrayList<>();
    private final java.util.Map<String, List<Object>> searchValues = new java.util.LinkedHashMap<>();

    /** Sets up the filter panel: a common filter column per field registered as {@code <number>.filters}. */
    public void initFilter(List<String> filterFields) {
        filterFields.forEach(field -> commonFilterColumns.add(new kd.bos.filter.CommonFilterColumn(field)));
        kd.bos.form.events.FilterContainerInitArgs args = new kd.bos.form.events.FilterContainerInitArgs(commonFilterColumns);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerInit(args);
            }
        }
    }

    /**
     * The filter a column applies: the user's search values, else its default (two values: a range); a value of a
     * field declared with a type is of that type (Host.typed).
     */
    private QFilter columnFilter(String field, List<Object> values) {
        String entity = standin.Host.registry().getProperty(getBillFormId() + ".entity", getBillFormId());
        if (values.size() == 2) {
            QFilter range = new QFilter(field, ">=", standin.Host.typed(entity, field, values.get(0), false));
            return range.and(new QFilter(field, "<=", standin.Host.typed(entity, field, values.get(1), false)));
        }
        Object value = values.get(0);
        value = value instanceof String && ((String) value).matches("-?\\d+") ? Long.valueOf((String) value) : value;
        return new QFilter(field, "=", standin.Host.typed(entity, field, value, false));
    }

    @Override
    public String getBillFormId() {
        return formShowParameter instanceof ListShowParameter && ((ListShowParameter) formShowParameter).getBillFormId() != null
                ? ((ListShowParameter) formShowParameter).getBillFormId() : entityId;
    }

    @Override
    public void refresh() {
        List<QFilter> filters = new ArrayList<>();
        if (formShowParameter instanceof ListShowParameter) {
            filters.addAll(((ListShowParameter) formShowParameter).getListFilterParameter().getQFilters());
        }
        for (kd.bos.filter.FilterColumn column : commonFilterColumns) {
            String defaultValue = ((kd.bos.filter.CommonFilterColumn) column).getDefaultValue();
            List<Object> values = searchValues.containsKey(column.getFieldName()) ? searchValues.get(column.getFieldName())
                    : defaultValue == null ? java.util.Collections.emptyList() : java.util.Collections.singletonList(defaultValue);
            if (!values.isEmpty() && !"".equals(values.get(0))) {
                filters.add(columnFilter(column.getFieldName(), values));
            }
        }
        searchValues.forEach((field, values) -> {
            if (commonFilterColumns.stream().noneMatch(c -> c.getFieldName().equals(field)) && !values.isEmpty()) {
                filters.add(columnFilter(field, values));
            }
        });
        SetFilterEvent event = new SetFilterEvent(filters);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(event);
            }
        }
        List<QFilter> all = new ArrayList<>(event.getQFilters());
        all.addAll(event.getCustomQFilters());
        if (event.getMainOrgQFilter() != null) {
            all.add(event.getMainOrgQFilter());
        }
        if (!columnsCreated) {
            columnsCreated = true;
            getListColumns();
        }
        kd.bos.form.events.BeforeCreateListDataProviderArgs args = new kd.bos.form.events.BeforeCreateListDataProviderArgs(this);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforeCreateListDataProvider(args);
            }
        }
        ListDataProvider provider = args.getListDataProvider() == null ? new ListDataProvider() : args.getListDataProvider();
        provider.setQuery(standin.Host.registry().getProperty(getBillFormId() + ".entity", getBillFormId()),
                all.toArray(new QFilter[0]));
        // Every matching row is loaded in one call, from row 0 up to Integer.MAX_VALUE, and then
        // sorted in memory by the event's order. The platform's list reads its data a page at a
        // time.
        rows = new ArrayList<>(provider.getData(0, Integer.MAX_VALUE));
        standin.Rows.sort(rows, event.getOrderBy());
    }

    // ---- what a user does (called by the host's caller)

    /** The user searches in the filter panel: field -> values (one value, or two for a range; empty clears). */
    public void search(java.util.Map<String, List<Object>> values) {
        List<java.util.Map<String, List<Object>>> custom = new ArrayList<>();
        values.forEach((field, v) -> {
            java.util.Map<String, List<Object>> item = new java.util.HashMap<>();
            item.put("FieldName", java.util.Collections.singletonList(field));
            item.put("Value", new ArrayList<>(v));
            custom.add(item);
            searchValues.put(field, v);
        });
        kd.bos.form.events.FilterContainerSearchClickArgs args = new kd.bos.form.events.FilterContainerSearchClickArgs(
                java.util.Collections.singletonMap("customfilter", custom));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).filterContainerSearchClick(args);
            }
        }
        refresh();
    }

    /** The user clicks a row: it becomes the selection. */
    public void rowClick(Object pk) {
        selectRows(pk);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).listRowClick(new kd.bos.list.events.ListRowClickEvent(this));
            }
        }
    }

    public List<kd.bos.filter.FilterColumn> getCommonFilterColumns() {
        return commonFilterColumns;
    }

    @Override
    protected DynamicObject[] operationTargets() {
        return selectedRows.stream().map(row -> Store.load(getBillFormId(), row.getPrimaryKeyValue())).filter(java.util.Objects::nonNull)
                .toArray(DynamicObject[]::new);
    }

    /** A list's new operation opens its bill for new data. */
    @Override
    public kd.bos.entity.operate.result.OperationResult invokeOperation(String operationKey, kd.bos.form.operate.OperateOption option) {
        kd.bos.entity.operate.result.OperationResult result = super.invokeOperation(operationKey, option);
        if ("new".equals(operationKey) && result.isSuccess()) {
            kd.bos.bill.BillShowParameter bill = new kd.bos.bill.BillShowParameter();
            bill.setFormId(getBillFormId());
            bill.setBillStatus(kd.bos.bill.BillOperationStatus.ADDNEW);
            showForm(bill);
        }
        return result;
    }

    @Override
    protected kd.bos.entity.datamodel.ListSelectedRowCollection operationSelection() {
        return getSelectedRows();
    }

    /** A user clicks the hyperlink of a field in a row: the row gets the focus, the list plug-ins are told. */
    public void hyperLinkClick(String fieldName, int rowIndex) {
        selectRows(rows.get(rowIndex).getPkValue());
        kd.bos.form.events.HyperLinkClickArgs args = new kd.bos.form.events.HyperLinkClickArgs(
                new kd.bos.form.events.BillListHyperLinkClickEvent(this, fieldName, rowIndex, selectedRows.get(0)));
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).billListHyperLinkClick(args);
            }
        }
    }

    /** The rows the list shows. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    private final kd.bos.entity.datamodel.ListSelectedRowCollection selectedRows = new kd.bos.entity.datamodel.ListSelectedRowCollection();

    /** Selects rows of the list by their ids, as a user ticks them; the first is the focused row. */
    public void selectRows(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new kd.bos.entity.datamodel.ListSelectedRow(pk));
        }
    }

    @Override
    public kd.bos.entity.datamodel.ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public Object getFocusRowPkId() {
        return selectedRows.isEmpty() ? null : selectedRows.get(0).getPrimaryKeyValue();
    }

    /**
     * The value a cell of the list shows, as the plug-ins package it (packageData): the row's value of the column, or
     * for an operation column (registered as {@code <number>.opcolumn.<key>=<operation keys>}) its buttons.
     */
    public Object cellValue(int rowIndex, String columnKey) {
        DynamicObject row = rows.get(rowIndex);
        Object value = row.get(columnKey);
        String operations = standin.Host.registry().getProperty(formNumber + ".opcolumn." + columnKey);
        if (operations != null) {
            ArrayList<kd.bos.form.operatecol.OperationColItem> items = new ArrayList<>();
            for (String key : operations.split(",")) {
                kd.bos.form.operatecol.OperationColItem item = new kd.bos.form.operatecol.OperationColItem();
                item.setOperationKey(key.trim());
                items.add(item);
            }
            value = items;
        }
        kd.bos.entity.datamodel.events.PackageDataEvent event = new kd.bos.entity.datamodel.events.PackageDataEvent(
                new kd.bos.entity.list.column.ColumnDesc(columnKey), row, value);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).packageData(event);
            }
        }
        return event.getFormatValue();
    }

    private List<kd.bos.list.IListColumn> columns;

    /** The list's columns: those registered as {@code <number>.columns}, as the plug-ins arranged them. */
    public List<kd.bos.list.IListColumn> getListColumns() {
        if (columns == null) {
            List<kd.bos.list.IListColumn> registered = new ArrayList<>();
            for (String key : standin.Host.registry().getProperty(formNumber + ".columns", "").split(",")) {
                if (!key.trim().isEmpty()) {
                    registered.add(new kd.bos.list.ListColumn(key.trim()));
                }
            }
            kd.bos.form.events.BeforeCreateListColumnsArgs args = new kd.bos.form.events.BeforeCreateListColumnsArgs(this, registered);
            for (IFormPlugin plugin : plugins) {
                if (plugin instanceof AbstractListPlugin) {
                    ((AbstractListPlugin) plugin).beforeCreateListColumns(args);
                }
            }
            columns = args.getListColumns();
        }
        return columns;
    }

    /**
     * A user exports the list: its rows, as queried for the export (the plug-ins may widen the fields and fill the rows),
     * go to an .xlsx workbook (a header row of the visible column keys, then one row a list row, in column order),
     * named as the plug-ins say, in a temporary folder; the plug-ins then get the file.
     */
    public java.io.File exportFile() {
        kd.bos.form.events.BeforeExportFileEvent before = new kd.bos.form.events.BeforeExportFileEvent(this, getBillFormId());
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).beforeExportFile(before));
        kd.bos.form.events.BeforeQueryOfExportEvent beforeQuery = new kd.bos.form.events.BeforeQueryOfExportEvent(this, "id");
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).beforeQueryOfExport(beforeQuery));
        DynamicObject[] queried = rows.stream().map(row -> Store.copy(row, 0)).toArray(DynamicObject[]::new);
        kd.bos.form.events.AfterQueryOfExportEvent afterQuery = new kd.bos.form.events.AfterQueryOfExportEvent(this, queried);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).afterQueryOfExport(afterQuery));
        List<kd.bos.list.IListColumn> cols = new ArrayList<>(getListColumns());
        cols.removeIf(c -> c instanceof kd.bos.list.ListColumn && ((kd.bos.list.ListColumn) c).getVisible() == 0);
        java.io.File file;
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook book = new org.apache.poi.xssf.usermodel.XSSFWorkbook()) {
            org.apache.poi.ss.usermodel.Sheet sheet = book.createSheet();
            org.apache.poi.ss.usermodel.Row header = sheet.createRow(0);
            for (int c = 0; c < cols.size(); c++) {
                header.createCell(c).setCellValue(cols.get(c).getListFieldKey());
            }
            for (int r = 0; r < queried.length; r++) {
                org.apache.poi.ss.usermodel.Row line = sheet.createRow(r + 1);
                for (int c = 0; c < cols.size(); c++) {
                    Object value = queried[r].get(cols.get(c).getListFieldKey());
                    line.createCell(c).setCellValue(value instanceof java.util.Date
                            ? new java.text.SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) value)
                            : value == null ? "" : String.valueOf(value));
                }
            }
            file = new java.io.File(java.nio.file.Files.createTempDirectory("export").toFile(), before.getFileName() + ".xlsx");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                book.write(out);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("export failed", e);
        }
        kd.bos.form.events.ExportFileEvent after = new kd.bos.form.events.ExportFileEvent(this, file);
        plugins.stream().filter(p -> p instanceof AbstractListPlugin).forEach(p -> ((AbstractListPlugin) p).afterExportFile(after));
        return file;
    }
}
