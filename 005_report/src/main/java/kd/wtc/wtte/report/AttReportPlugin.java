/*
 * Shared base for the attendance report plugins. initQfilter reads the column configuration from
 * the query parameter into fields that subclasses use to build selects, sort clauses and
 * settle-info lookups, so it has to run before the other helpers. The column side reads the same
 * custom parameter to rebuild the visible column list through createRptColumn, which subclasses
 * can override. The remaining helpers produce query fragments: CASE expressions that turn lock and
 * storage status codes into localized text, and sort clauses built from sortColMap, where a value
 * of "0" means ascending.
 */
package kd.wtc.wtte.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ColumnStyle;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.entity.report.ReportQueryParam;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attreport.AttReportService;
import kd.wtc.wtte.common.enums.attsettle.LockStatusEnum;
import kd.wtc.wtte.common.enums.attsettle.StorageStatusEnum;

public class AttReportPlugin extends AbstractReportListDataPlugin {

    /**
     * 考勤项目编码与名称对应关系
     * */
    protected Map<String, String> attItemMap;

    /**
     * 考勤项目编码与类型的对应关系
     */
    protected Map<String, Integer> attItemTypeMap;

    /**
     * 普通字段查询集合
     */
    protected LinkedList<String> selectCol = new LinkedList<>();

    /**
     * 排序字段Map
     */
    protected Map<String , String> sortColMap;

    /**
     * Holds the settle-info field names chosen for display, stored without their "settleinfo."
     * prefix. The set is rebuilt on every initQfilter call, and a subclass may add join keys to
     * it.
     */
    Set<String> settleInfos;

    /**
     * 初始化查询过滤条件
     */
    protected void initQfilter(ReportQueryParam queryParam) {
        // The column map is keyed by source type: "attiem" for attendance items, "normal" and
        // "sort" for plain and sort-only fields, and "sorttype" for field-to-direction pairs.
        Map<String, Map<String, String>> columnMap = AttReportService.getAttItemAndColumnMap(queryParam);
        attItemMap = columnMap.get("attiem");
        attItemTypeMap = AttReportService.queryAttItemTypeMap(attItemMap);
        selectCol = new LinkedList<>(columnMap.get("normal").keySet());
        selectCol.addAll(columnMap.get("sort").keySet());
        LinkedList<String> tempSelectCol = new LinkedList<>();
        settleInfos = new HashSet<>();
        // Settle-info columns are moved out of selectCol into settleInfos because they are read
        // from another table; "settleinfo.lockdate" is stored as lockdate, and a settleinfo key
        // with no dot is kept in neither.
        selectCol.forEach(columnKey -> {
            if (columnKey.startsWith("settleinfo")) {
                int index = columnKey.indexOf('.');
                if (index >= 0) {
                    settleInfos.add(columnKey.substring(index + 1));
                }
            } else {
                tempSelectCol.add(columnKey);
            }
        });
        selectCol = tempSelectCol;
        sortColMap = columnMap.get("sorttype");
    }

    /**
     * 创建报表列信息
     */
    public ReportColumn createRptColumn(LocaleString caption, String fieldVal, String fieldType, boolean isHyperlink, Map<String, Integer>  typeMap) {
        ReportColumn reportColumn = new ReportColumn();

        ColumnStyle style = new ColumnStyle();
        style.setTextAlign("center");
        reportColumn.setStyle(style);
        reportColumn.setCaption(caption);
        reportColumn.setFieldKey(fieldVal);
        // Amount, decimal and integer columns show zeros, and decimals take their scale from
        // typeMap when it holds the field. calculatedate is shown as text even though it is
        // configured as a date, and any unknown type becomes text.
        switch (fieldType){
            case "amount":
                reportColumn.setFieldType("amount");
                reportColumn.setZeroShow(true);
                break;
            case "decimal":
                reportColumn.setFieldType("decimal");
                reportColumn.setZeroShow(true);
                if (typeMap.get(fieldVal)!=null){
                    reportColumn.setScale(typeMap.get(fieldVal));
                }
                break;
            case "integer":
                reportColumn.setFieldType("integer");
                reportColumn.setZeroShow(true);
                break;
	        case "date":
		        reportColumn.setFieldType("date");
		        if ("calculatedate".equals(fieldVal)){
			        reportColumn.setFieldType("text");
		        }
                break;
            case "checkbox":
                reportColumn.setFieldType("checkbox");
                break;
            default:
                reportColumn.setFieldType("text");
                break;
        }

        reportColumn.setHideSingleColumnRow(false);

        // 设置列宽与超链接
        reportColumn.setWidth(new LocaleString("200px"));
        reportColumn.setHyperlink(isHyperlink);
        return reportColumn;
    }
    
    /**
     * 封装锁定状态查询sql
     */
    public String apendSqlForLock(String str) {
    	// Builds a CASE expression aliased to the input field. The locked code maps to the locked
    	// message and the unlock code to the unlock message; any other value, null included, maps
    	// to the partly-locked message. The messages are inlined as quoted literals.
    	LockStatusEnum lockStatusEnum = LockStatusEnum.LOCKED;
    	LockStatusEnum lockStatusEnumUnlock = LockStatusEnum.UNLOCK;
    	LockStatusEnum lockStatusEnumlockPart = LockStatusEnum.LOCK_PART;
        return " CASE WHEN " + str + " IS NOT NULL AND "+str
        		+" = '" + lockStatusEnum.getLockStatusCode() + "' "
        		+ " THEN "
        		+"'" + lockStatusEnum.getMsg().loadKDString() + "'"
                + " WHEN " + str + " IS NOT NULL AND " +str+ " = '" + lockStatusEnumUnlock.getLockStatusCode() + "'" +" THEN "+"'" + lockStatusEnumUnlock.getMsg().loadKDString() + "'"
	            + " ELSE "+"'" +lockStatusEnumlockPart.getMsg().loadKDString() + "'" +" END AS " + str;
    }
    
    /**
     * 封装归档状态查询sql
     */
    public String apendSqlForStorage(String str) {
    	// Works like apendSqlForLock but has two outcomes and no ELSE, so null or any value other
    	// than the two storage codes yields null.
    	StorageStatusEnum storage = StorageStatusEnum.UN_STORAGE;
    	StorageStatusEnum storage2 = StorageStatusEnum.STORAGE;
        return " CASE WHEN " + str + " IS NOT NULL AND "+str
        		+" = '" + storage.getStorageStatusCode() + "' "
        		+ " THEN "
        		+"'" + storage.getMsg().loadKDString() + "'"
                + " WHEN " + str + " IS NOT NULL AND " +str+ " = '" + storage2.getStorageStatusCode() + "'" +" THEN "+"'" + storage2.getMsg().loadKDString() + "'"
	            + " END AS " + str;

    }

    /**
     * 获取数据集字段
     */
	public String getRowMetaStr(DataSet dataSet) {
		// Depends on RowMeta's text form to list field names: "RowMeta[id, attmain]" becomes
		// "id,attmain", which callers split on commas.
		return dataSet.getRowMeta().toString().replace("RowMeta[", "")
		.replace("]", "").replace(" ", "");
	}
    
    /**
     * 查询数据
     */
    public DataSet query(ReportQueryParam reportQueryParam, Object obj) {
		// Returns null by default; subclasses supply the data.
		return null;
    }


    /**
     * 创建报表列集合
     */
    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> reportColumns) throws Throwable{
        // The framework's columns are built first and then replaced by the configured ones in
        // columns.
        reportColumns = super.getColumns(reportColumns);
        columns(reportColumns);
        return reportColumns;
    }

    /**
     * 按前端配置重建报表列集合
     */
    protected void columns(List<AbstractReportColumn> reportColumns){
        // Rebuilds the list from the custom parameter, which must be a LinkedHashMap of per-field
        // config maps whose insertion order becomes the column order. Sort-only entries are
        // skipped, and the employee-name field is handled by genAttPersonNameColumns.
        ReportQueryParam queryParam = this.getQueryParam();

        // 获取多选框的属性信息
        LinkedHashMap<String, Object> displayMap = (LinkedHashMap<String, Object>) queryParam.getCustomParam();
        // Clearing first discards the framework's columns, so only configured fields remain.
        reportColumns.clear();
        for (Map.Entry<String, Object> mapEntry : displayMap.entrySet()) {
            Map<String, Object> map = (Map<String, Object>) mapEntry.getValue();
            // 排除排序项
            if ("sorttype".equals(map.get("fieldSourceType"))) {
                continue;
            }
            String key = String.valueOf(map.get("number"));
            String fieldType = String.valueOf(map.get("fieldtype"));
            // The flags are parsed from text, so a missing value, which becomes "null", reads as
            // false.
            boolean isHyperlink = Boolean.parseBoolean(String.valueOf(map.get("ishyperlink")));
            // 前端配置的字段信息，冻结与隐藏
            boolean freeze = Boolean.parseBoolean(String.valueOf(map.get("freeze")));
            boolean isHide = Boolean.parseBoolean(String.valueOf(map.get("isHide")));
            String fieldSourceType = String.valueOf(map.get("fieldSourceType"));
            // 员工姓名根据全局设置判断是否冻结
            if ("attmain.personid.name".equals(key)) {
                genAttPersonNameColumns(reportColumns, map, key, fieldType, freeze, isHide);
                continue;
            }
            ReportColumn column;
            String name = String.valueOf(map.get("name"));
            String number = String.valueOf(map.get("number"));
            if ("attiem".equals(fieldSourceType)) {

                column = createRptColumn(new LocaleString(name), number, fieldType, isHyperlink,attItemTypeMap);
            } else {
                column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, isHyperlink, attItemTypeMap);
            }
            column.setFreeze(freeze);
            column.setHide(isHide);
            reportColumns.add(column);
        }
    }

    /**
     * If the list's first entry is a column group, its first child becomes the hyperlinked name
     * column and the group is appended again. The child at index 1 is removed when the global
     * freeze setting is off and is otherwise frozen along with the name, so the group needs at
     * least two children. Without a group, a single hyperlinked column is added.
     */
    private void genAttPersonNameColumns(List<AbstractReportColumn> reportColumns, Map<String, Object> map,
                                         String key, String fieldType, boolean freeze, boolean isHide) {
        ReportColumnGroup reportColumnGroup = null;
        if (!reportColumns.isEmpty() && reportColumns.get(0) instanceof ReportColumnGroup) {
            reportColumnGroup = (ReportColumnGroup) reportColumns.get(0);
        }
        if (reportColumnGroup == null) {
            ReportColumn column = createRptColumn(new LocaleString(String.valueOf(map.get("name"))), key, fieldType, true, attItemTypeMap);
            column.setFreeze(freeze);
            column.setHide(isHide);
            reportColumns.add(column);
        } else {
            List<AbstractReportColumn> children = reportColumnGroup.getChildren();
            // 未开启冻结时移除第二列，否则设置其冻结状态
            if (Boolean.FALSE.equals(SystemParamQueryUtil.isFrozenOpen())) {
                children.remove(1);
            } else {
                ((ReportColumn) children.get(1)).setFreeze(freeze);
            }
            ReportColumn reportColumn = (ReportColumn)children.get(0);
            reportColumn.setHyperlink(true);
            reportColumn.setFreeze(freeze);
            reportColumn.setCaption(new LocaleString(String.valueOf(map.get("name"))));
            reportColumns.add(reportColumnGroup);
        }
    }

    /**
     * 排序
     * **/
    protected DataSet sortData(DataSet dataSet){
        // Turns sortColMap into orderBy terms: "0" gives asc, "1" gives desc, and any other value
        // leaves only the field name followed by a space, so {empnumber:"1"} gives "empnumber
        // desc".
        List<String> sortList = new ArrayList<>(sortColMap.size());
        Set<Map.Entry<String, String>> entries = sortColMap.entrySet();
        for (Map.Entry<String, String> mapEntry:entries) {
            String key = mapEntry.getKey();
            String value = mapEntry.getValue();
            String sortType = "";
            if ("0".equals(value)){
                sortType = "asc";
            } else if ("1".equals(value)){
                sortType = "desc";
            }
            // 字段与排序方式之间需加空格
            sortList.add(WTCStringUtils.joinStr(new String[]{key, " ", sortType}));
        }
        return dataSet.orderBy(sortList.toArray(new String[0]));
    }

    /**
     * 获取排序语句
     */
    protected String getSort(String defaultSort){
        // Each entry is written as the key, a direction and " ,", and the final comma is then
        // removed; any value other than "0" counts as desc. For {a:"0", b:"1"} the result is "a
        // asc ,b desc ", which callers split on commas. An empty or null map returns defaultSort.
        StringBuilder sort = new StringBuilder();
        if (WTCCollections.isNotEmpty(sortColMap)) {
            Iterator<Map.Entry<String, String>> iterator = sortColMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> mapEntry = iterator.next();
                sort.append(mapEntry.getKey());
                sort.append(WTCStringUtils.equals("0",mapEntry.getValue())? " asc" : " desc");
                sort.append(" ,");
            }
        }
        if (WTCStringUtils.isEmpty(sort.toString())){
            sort.append(defaultSort);
        } else {
            sort.deleteCharAt(sort.length() - 1);
        }
        return sort.toString();
    }

    /**
     * 前端配置的排序字段设置可能没有选择为展示字段，需要增加到select拼接里
     */
    protected void addSortSelect() {
        String sort = getSort("");
        if (WTCStringUtils.isNotEmpty(sort)) {
            // 去除asc、desc后按逗号拆分，补充未选择的排序字段
            String[] splits = sort.replace(" asc", "").replace(" desc", "").split(",");
            for (String split : splits) {
                String file = WTCStringUtils.trim(split);
                if (!selectCol.contains(file)) {
                    selectCol.add(split);
                }
            }
        }

    }
}
