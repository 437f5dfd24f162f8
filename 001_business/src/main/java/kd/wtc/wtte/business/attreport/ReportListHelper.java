/*
 * Builds attendance report queries over entity data, either through the platform ORM query helper
 * or as hand-built SQL run with DB.queryDataSet. The nested QFilterConverter turns QFilter trees
 * into a parameterized where clause. It maps property names to column aliases from the entity
 * metadata and collects bound values, in order, into a KsqlValues pair. batchDataSet and
 * queryDataSetSingleTable choose a path from dotted property paths, the count of bound values or
 * the size of the id set, and the SQL paths fall back to the ORM when they throw. Other helpers
 * build sum-by-item select text, a totals row and its display columns, and add or remove the
 * "attmain." prefix on filter properties.
 */
package kd.wtc.wtte.business.attreport;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.pktemptable.PKTempTable;
import kd.bos.db.pktemptable.PKTempTables;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.bos.orm.query.QFilterUtil;
import kd.bos.orm.query.QParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.license.WTCCertCommonHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤报表数据查询类
 */
public class ReportListHelper {

    /**
     * Shared logger for the query entry points and for the warnings written before an ORM
     * fallback.
     */
    private static final Log LOGGER = LogFactory.getLog(WTCCertCommonHelper.class);

    /**
     * singleton
     */
    public static final ReportListHelper INSTANCE = (ReportListHelper) WTCAppContextHelper.getBean(ReportListHelper.class);

    /**
     * getter
     *
     * @return  instance
     */
    public static ReportListHelper getInstance() {
        // Returns the bean taken from the application context when the class was initialized, so
        // callers share that one instance.
        return INSTANCE;
    }

    /**
     * Limit on bound parameters for the direct SQL group path, read from project params with a
     * default of 1000. When the converted filters carry this many values or more, batchDataSet
     * uses the ORM instead.
     */
    private final int maxInSize = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.attreport.maxInSize", 1000);
    /**
     * Id-set size from which queryDataSetSingleTable joins a temporary key table instead of an in
     * list; with the default, 999 ids use in and 1000 use the temp table.
     */
    private final int tempTableThreshold = WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.attreport.tempTableThreshold", 1000);

    /**
     * Turns a group-by string of property names into column aliases: keyword spellings are
     * stripped, the rest is split on commas, and each trimmed, lower-cased name is looked up in
     * kv, so keys must be lower case to match. For example "group by empid, attitemid" becomes the
     * two aliases joined by ", ".
     */
    private String grouping(Map<String, String> kv, String groupBy) {
        String tmp = groupBy.replaceAll("group|by|GROUP|BY|Group|By", "");
        String[] split = tmp.split(",");
        List<String> fields = Arrays.stream(split)
                .map(s -> kv.get(s.trim().toLowerCase()))
                .collect(Collectors.toList());

        return String.join(", ", fields);
    }

    /**
     * Same mapping as grouping, but for an order-by string whose items may carry a direction:
     * "attdate desc" splits into two tokens, the first is mapped to its alias and the second is
     * appended lower-cased, giving "<alias> desc".
     */
    private String ordering(Map<String, String> kv, String orderBy) {
        String tmp = orderBy.replaceAll("order|by|ORDER|BY|Order|By", "");
        String[] split = tmp.split(",");
        List<String> fields = Arrays.stream(split)
                .map(s -> {
                    String[] fad = s.trim().split(" ");
                    // An item with more than two space-separated tokens raises KDBizException
                    // naming the whole string; "a  desc" with a double space splits into three
                    // tokens and is rejected too.
                    if (fad.length != 1 && fad.length != 2) {
                        throw new KDBizException(orderBy + " error");
                    }
                    return fad.length == 1 ? kv.get(s.trim().toLowerCase())
                            : kv.get(fad[0].trim().toLowerCase()) + " " + fad[1].toLowerCase();
                })
                .collect(Collectors.toList());
        return String.join(", ", fields);
    }

    /**
     * ORM path: the group-by list is used as the select list and distinct() removes duplicate
     * rows, which yields one row per distinct combination, as a SQL group by would. Used when
     * filters reach into another entity or bind too many values.
     */
    private DataSet ormGroupDataSet(IDataEntityType dataEntityType, String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        DataSet rows = helper.queryDataSet(this.getClass().getName() + ".ormAttRecordDataSet", groupBy, filters, orderBy).distinct();
        return rows;
    }

    /**
     * Direct SQL path: converts the filters to a parameterized where clause, maps group and order
     * names to column aliases, and queries the entity's own table on its DB route.
     */
    private DataSet dbGroupDataSet(IDataEntityType dataEntityType, String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
        // Property name to column alias, taken from the entity metadata; Collectors.toMap throws
        // if two properties share a name.
        Map<String, String> fieldMap = dataEntityType.getProperties().stream()
                .collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));

        groupBy = grouping(fieldMap, groupBy);
        orderBy = ordering(fieldMap, orderBy);

        // The mapped group list is both the select list and the group-by list, so each result row
        // is one distinct combination of those columns. The where clause always begins with the
        // converter's 1 = ? seed.
        String sql = "select " + groupBy + " from " + dataEntityType.getAlias() + " where " + kv.getKsql() + " group by " + groupBy + " order by " + orderBy;

        // Bound values are passed in the order the converter appended them, which matches the ?
        // marks from left to right.
        DataSet rows = DB.queryDataSet(this.getClass().getName() + ".dbAttrecordDataSet", DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
        return rows;
    }

    /**
     * Reports whether a filter or any of its nested filters uses a dotted property path such as
     * attmain.x. Such a path points into a referenced entity, and the single-table SQL path does
     * not join to it.
     */
    private boolean isFilterCross(IDataEntityType dataEntityType, QFilter filter) {
        if (filter.getProperty().contains(".")) {
            return true;
        }
        List<QFilterNest> nests = filter.getNests(true);
        if (CollectionUtils.isEmpty(nests)) {
            return false;
        }
        for (QFilterNest nest : nests) {
            if (nest.getFilter() != null && nest.getFilter().getProperty().contains(".")) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any non-null filter is cross-entity, or when converting all filters binds
     * maxInSize values or more; either sends batchDataSet to the ORM. This conversion only counts
     * values, and the SQL path converts again.
     */
    private boolean isFilterCross(IDataEntityType dataEntityType, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (filter != null && isFilterCross(dataEntityType, filter)) {
                return true;
            }
        }

        KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
        if (kv.getValues().size() >= maxInSize) {
            return true;
        }

        return false;
    }

    /**
     * Rejects a null array and an array whose elements are all null. The filtered copy is used
     * only for this check, so callers keep passing the original array with its nulls.
     */
    private void checkFilterEmpty(QFilter[] filters) {
        if (filters == null) {
            throw new KDBizException("filters is null");
        }
        filters = Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new);
        if (filters.length == 0) {
            throw new KDBizException("filters is empty");
        }
    }

    /**
     * 批量查询去重
     */
    public DataSet batchDataSet(String entityNumber, QFilter[] filters, String groupBy, String orderBy) {
        LOGGER.info("batchDataSet entityNumber:{}, filters:{}, groupBy:{}, orderBy:{}", entityNumber, filters, groupBy, orderBy);
        // Validation runs before the empty dynamic object is built to read the entity metadata.
        checkFilterEmpty(filters);
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        // An empty dynamic object is created only to reach the entity type and its property
        // aliases.
        IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();

        // For example, a filter on attmain.org, or an in list of 1000 values under the default
        // limit, goes to the ORM; a filter on a plain field with few values goes to SQL.
        if (isFilterCross(dataEntityType, filters)) {
            return ormGroupDataSet(dataEntityType, entityNumber, filters, groupBy, orderBy);
        } else {
            return dbGroupDataSet(dataEntityType, entityNumber, filters, groupBy, orderBy);
        }
    }

    /**
     * 根据查询条件进行查询
     *
     * @param entityNumber 实体编码
     * @param selects      查询结果字段
     * @param filters      查询条件集合
     * @param orderBy      排序
     * @return 查询结果集
     */
    public DataSet queryDataSet(String entityNumber, String selects, QFilter[] filters, String orderBy) {
        // Plain ORM query with no routing and no fallback; the algo key is the class name plus the
        // method name.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(entityNumber);
        DataSet dataSet = hrBaseServiceHelper.queryDataSet(this.getClass().getName() + ".queryDataSet", selects, filters, orderBy);
        return dataSet;
    }

    /**
     * 单表查询，mids数量达到阈值时关联临时表，否则使用in条件
     * select sum(if(f1=v1,f2,0)) AS f2 from t1 where f4 = v4
     */
    public DataSet queryDataSetSingleTable(String entityNumber, String selects, QFilter[] filters, Set<Long> mids) {
        // mids must be non-null, since its size is read here for logging and again for routing.
        LOGGER.info("queryDataSetSingleTable entityNumber:{}, filters:{}, mids.size:{}", entityNumber, filters, mids.size());
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entityNumber);
        IDataEntityType dataEntityType = helper.generateEmptyDynamicObject().getDataEntityType();

        DataSet dataSet = null;
        // With the default threshold, 1000 or more ids take the temp-table join and fewer take an
        // in list; both SQL paths fall back to the ORM on any exception.
        if (mids.size() >= tempTableThreshold) {
            dataSet = queryDataSetWithTempTable(dataEntityType, selects, filters, mids);
        } else {
            dataSet = queryDataSetWithIn(dataEntityType, selects, filters, mids);
        }
        return dataSet;
    }

    /**
     *
     * @param dataEntityType 业务对象
     * @param selects 字段
     * @param filters 过滤条件
     * @param mids mids
     * @return dataSet
     */
    private DataSet queryDataSetWithOrm(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
        // ORM fallback for both SQL paths: ANDs the caller's filters with attmain in mids and lets
        // the ORM resolve property names, so selects is passed in its original property-name form.
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper(dataEntityType.getName());
        List<QFilter> qFilters = new ArrayList<>();

        if (filters != null && filters.length != 0) {
            qFilters.addAll(Arrays.asList(filters));
        }

        // An empty mids adds no id restriction, so only the caller's filters apply.
        if (mids.size() > 0) {
            qFilters.add(new QFilter("attmain", "in", mids));
        }

        DataSet dataSet = null;

        dataSet = hrBaseServiceHelper.queryDataSet(this.getClass().getName() + ".queryDataSetWithOrm", selects, qFilters.toArray(new QFilter[0]));

        return dataSet;
    }

    /**
     *
     * @param dataEntityType 业务对象
     * @param selects 字段
     * @param filters 过滤条件
     * @param mids mids
     * @return dataSet
     */
    private DataSet queryDataSetWithTempTable(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
        // Kept so the ORM fallback gets the property-name form, because selects is rewritten to
        // column aliases below.
        final String originSelects = selects;
        PKTempTable tempTable = null;
        try {
            Map<String, String> fieldMap = dataEntityType.getProperties().stream()
                    .collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));
            // The whole select string is lower-cased before replacement, so item ids and aliases
            // written in it become lower case as well.
            selects = selects.toLowerCase();

            // Only these two property names are rewritten, matching the expressions built by
            // sumAttItemSql. Each becomes A.<alias> so it refers to the main table in the join;
            // other names in selects stay as written.
            List<String> fields = Arrays.asList("attitemid", "valuelong");
            for (String field : fields) {
                // If the metadata has no alias for the field, the next line throws, and the catch
                // then falls back to the ORM.
                String value = fieldMap.get(field);
                selects = selects.replace(field.toLowerCase(), "A." + value.toLowerCase());
            }

            // Filters are converted with table alias A, so every mapped column reads A.<column>
            // and cannot clash with the temp table's columns.
            KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).alias("A").convert();
            String sql = "select " + selects + " from " + dataEntityType.getAlias() + " A inner join ";

            // A temporary table of long keys is created on the entity's DB route and filled with
            // all mids; the inner join on fmid = fid keeps only rows whose fmid is in the set.
            tempTable = PKTempTables.createPKLong(DBRoute.of(dataEntityType.getDBRouteKey()));
            tempTable.insert(mids);
            sql += tempTable.getName() + " B on A.fmid = B.fid";
            sql += " where " + kv.getKsql();
            DataSet dataSet = DB.queryDataSet(this.getClass().getName() + ".queryDataSetWithTempTable", DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
            return dataSet;
        } catch (Exception e) {
            // Any failure while mapping, filling or querying is logged, and the ORM path answers
            // with the unmodified selects and filters.
            LOGGER.warn("queryDataSetWithTempTable error, " + e.getMessage(), e);
            return queryDataSetWithOrm(dataEntityType, originSelects, filters, mids);
        } finally {
            // The temp table is closed on every exit once created, on the success path and on the
            // fallback path alike.
            if (tempTable != null) {
                tempTable.close();
            }
        }
    }

    /**
     *
     * @param dataEntityType 业务对象
     * @param selects 字段
     * @param filters 过滤条件
     * @param mids mids
     * @return dataSet
     */
    private DataSet queryDataSetWithIn(IDataEntityType dataEntityType, String selects, QFilter[] filters, Set<Long> mids) {
        // Originals are saved because selects is rewritten and filters is reassigned to the
        // combined array before anything can fail.
        final String originSelects = selects;
        final QFilter[] originFilters = filters;
        try {
            Map<String, String> fieldMap = dataEntityType.getProperties().stream()
                    .collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));
            selects = selects.toLowerCase();

            List<String> fields = Arrays.asList("attitemid", "valuelong");
            for (String field : fields) {
                String value = fieldMap.get(field);
                // Unlike the temp-table path, a missing alias leaves the property name in place,
                // and no table prefix is added because only one table is read.
                if (WTCStringUtils.isNotEmpty(value)) {
                    selects = selects.replace(field.toLowerCase(), value.toLowerCase());
                }
            }

            List<QFilter> qFilters = new ArrayList<>();

            if (filters != null && filters.length != 0) {
                qFilters.addAll(Arrays.asList(filters));
            }

            // The id restriction is an ordinary attmain in filter, which the converter expands
            // into one ? per distinct id.
            if (mids.size() > 0) {
                qFilters.add(new QFilter("attmain", "in", mids));
            }

            filters = qFilters.toArray(new QFilter[0]);

            // Example: the filter empid = 5 and three mids give text like 1 = ? and <column> = ?
            // and <column> in (?, ?, ?), with five bound values in that order.
            KsqlValues kv = QFilterConverter.of(filters).entityType(dataEntityType).convert();
            String sql = "select " + selects + " from " + dataEntityType.getAlias() + " where " + kv.getKsql();

            DataSet dataSet = DB.queryDataSet(this.getClass().getName() + ".queryDataSetWithIn", DBRoute.of(dataEntityType.getDBRouteKey()), sql, kv.getValues().toArray());
            return dataSet;
        } catch (Exception e) {
            // Falls back with the original selects and the original filter array; the ORM path
            // then adds the mids restriction itself.
            LOGGER.warn("queryDataSetWithIn error, " + e.getMessage(), e);
            return queryDataSetWithOrm(dataEntityType, originSelects, originFilters, mids);
        }
    }

    /**
     * 考勤项目汇总查询SQL组装
     *
     * @param itemIds attItemId
     * @return sql
     */
    public String sumAttItemSql(Set<String> itemIds) {
        // Builds one sum(case ...) column per item: attitemid is compared with the quoted result
        // of AttReportService.attIdDel(item), and the column is named after the raw item. The
        // final substring drops only the trailing comma, so itemIds must not be empty, because
        // substring(0, -1) throws.
        StringBuilder attItemStr = new StringBuilder();
        for (String item : itemIds) {
            // Appending a char array appends its characters, so this adds the closing quote after
            // the id.
            attItemStr.append(" sum ( case when ").append("attitemid").append(" = '")
                    .append(AttReportService.attIdDel(item)).append("'".toCharArray())
                    .append(" then valuelong else 0 end ) as ").append(item).append(" ,");
        }
        String string = attItemStr.toString();
        return string.substring(0, string.length() - 1);
    }

    /**
     * 考勤项目汇总查询SQL组装 orm
     *
     * @param itemIds attItemId
     * @return sql
     */
    public String sumAttItemOrmSql(Set<String> itemIds) {
        // Same as sumAttItemSql, but the compared value is left unquoted.
        StringBuilder attItemStr = new StringBuilder();
        for (String item : itemIds) {
            attItemStr.append(" sum ( case when ").append("attitemid").append(" = ")
                    .append(AttReportService.attIdDel(item)).append(" then valuelong else 0 end ) as ").append(item).append(" ,");
        }
        String string = attItemStr.toString();
        return string.substring(0, string.length() - 1);
    }

    /**
     * 考勤项目汇总查询SQL组装
     *
     * @param itemIds attItemId
     * @return sql
     */
    public String sumAttItemSqlDB(Set<String> itemIds) {
        // Unquoted comparison, with the column name in double quotes so the database keeps the
        // item text as written, including its case.
        StringBuilder attItemStr = new StringBuilder();
        for (String item : itemIds) {
            attItemStr.append(" sum ( case when ").append("attitemid").append(" = ")
                    .append(AttReportService.attIdDel(item)).append(" then valuelong else 0 end ) as \"").append(item).append("\" ,");
        }
        String string = attItemStr.toString();
        return string.substring(0, string.length() - 1);
    }

    /**
     * Pairs a where-clause fragment with its bound values, in the order of the ? marks.
     */
    private static class KsqlValues {
        String ksql;
        List<Object> values;

        public KsqlValues(String ksql, List<Object> values) {
            this.ksql = ksql;
            this.values = values;
        }

        public String getKsql() {
            return ksql;
        }

        public List<Object> getValues() {
            return values;
        }
    }

    /**
     * Converts a QFilter and its nests into SQL text with ? marks. entityType must be set before
     * convert, and each nested filter is handled by a fresh converter, so the per-instance state
     * is never shared.
     */
    private static class QFilterConverter {
        private final QFilter baseFilter;
        private List<Object> values;
        private IDataEntityType entityType;
        private Map<String, String> fieldMap;
        private String tableAlias;

        /**
         * 实例化
         *
         * @param delegate entity
         */
        public QFilterConverter(QFilter delegate) {
            this.baseFilter = delegate;
        }

        private static QFilterConverter of(QFilter filter) {
            return new QFilterConverter(filter);
        }

        private static QFilterConverter of(QFilter[] filters) {
            // The seed 1 = ? bound to 1 is always true, so every non-null filter can be ANDed onto
            // it as a nest, and the result is still a valid clause when there are no other
            // filters.
            QFilter filter = QFilter.of("1 = ?", 1);
            for (QFilter qFilter : filters) {
                if (qFilter != null) {
                    filter.and(qFilter);
                }
            }
            return new QFilterConverter(filter);
        }

        /**
         * filter
         *
         * @param type entity
         * @return filter
         */
        public QFilterConverter entityType(IDataEntityType type) {
            this.entityType = type;
            this.fieldMap = entityType.getProperties().stream()
                    .collect(Collectors.toMap(IMetadata::getName, IMetadata::getAlias));
            return this;
        }


        /**
         * Maps a property name to its column. The seed's literal 1 passes through; with a table
         * alias the result is alias.column, as in A.<column>; without one, unknown names are kept
         * as written.
         */
        private String toAlias(String name) {
            if ("1".equals(name)) {
                return "1";
            }
            if (WTCStringUtils.isNotEmpty(tableAlias)) {
                return tableAlias + '.' + fieldMap.get(name);
            }
            return fieldMap.getOrDefault(name, name);
        }

        /**
         * 过滤条件
         *
         * @param sb     sql
         * @param filter filter
         */
        private void doConvert(StringBuilder sb, QFilter filter) {
            // Join filters are rejected, because the output must fit one table's where clause.
            if (filter.isJoinSQLFilter()) {
                throw new KDBizException("not support join");
            }
            // Computed for every filter but used only by the in and not in branch; it holds the
            // distinct values of the filter's value.
            QParameter params = getInQParameter(filter.getValue());
            String lcp = filter.getCP();

            if (filter.isExpressValue()) {
                sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);

                sb.append(" ?");
                this.values.add(filter.getValue());
            } else if (lcp.equalsIgnoreCase("in") || lcp.equalsIgnoreCase("not in")) {
                // An in or not in filter whose value is null or has no elements is rejected.
                if (params == null) {
                    throw new KDBizException(filter.getProperty() + "  with in condition must input value");
                }
                sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);
                // Each distinct value gets its own ?, so an in over 7, 8, 8 renders in (?, ?) with
                // values 7 and 8.
                Object[] array = params.getParameters();
                List<String> qms = new ArrayList<>(array.length);
                sb.append(" (");
                for (Object one : array) {
                    this.values.add(one);
                    qms.add("?");
                }
                sb.append(String.join(", ", qms));
                sb.append(')');
            } else {
                sb.append(toAlias(filter.getProperty())).append(' ').append(lcp);

                sb.append(" ?");
                this.values.add(filter.getValue());
            }
            // Nests are converted after this filter's own condition, each by a fresh converter
            // sharing the entity type and table alias. Its text and values are appended in order,
            // so the ? positions stay aligned.
            List<QFilterNest> nests = filter.getNests(false);
            if (!nests.isEmpty()) {
                resloveNests(nests, sb, nest -> {
                    sb.append(' ').append(nest.getOp()).append(' ');
                    QFilter nestQFilter = nest.getFilter();
                    KsqlValues kv = of(nestQFilter).entityType(entityType).alias(this.tableAlias).convert();
                    sb.append(kv.getKsql());
                    this.values.addAll(kv.getValues());
                    return null;
                });
            }
        }

        /**
         * 解析过滤条件
         *
         * @param nests    过滤
         * @param s        sql
         * @param nestFun  function
         */
        private void resloveNests(List<QFilterNest> nests, StringBuilder s, Function<QFilterNest, Void> nestFun) {
            // Adds parentheses around the text built so far so that or nests keep the right
            // precedence. Any or nest encloses the whole string once, and in a mixed list each and
            // after an or first groups everything before it. Example: a, then or b, then and c
            // renders as ((a or b) and c).
            boolean withOr = false;
            boolean allOr = true;
            for (QFilterNest nest : nests) {
                if (nest.isAnd()) {
                    allOr = false;
                } else {
                    withOr = true;
                }
            }
            if (withOr) {
                s.insert(0, '(');
            }
            if (allOr) {
                for (QFilterNest nest : nests) {
                    nestFun.apply(nest);
                }
            } else {
                boolean preIsAnd = true;
                for (Iterator<QFilterNest> nestIterator = nests.iterator(); nestIterator.hasNext(); ) {
                    QFilterNest next = nestIterator.next();
                    boolean and = next.isAnd();
                    if (!preIsAnd && and) {
                        s.insert(0, '(');
                        s.append(')');
                    }
                    nestFun.apply(next);
                    preIsAnd = and;
                }
            }
            if (withOr) {
                s.append(')');
            }
        }

        /**
         * 多参数sql
         *
         * @param c        args count
         * @return string
         */
        private String multiParamsSQL(int c) {
            // Builds c comma-separated marks, so 3 gives ?,?,?; this becomes the QParameter's SQL
            // text, while doConvert writes its own ", "-separated marks.
            StringBuilder s = new StringBuilder(c * 2);
            for (int i = 0; i < c; i++) {
                if (i > 0) {
                    s.append(',');
                }
                s.append('?');
            }
            return s.toString();
        }

        /**
         * 多参数
         *
         * @param value    values
         * @return QParameter
         */
        private QParameter getInQParameter(Object value) {
            if (value == null) {
                return null;
            }
            // Duplicates are removed before counting; a value with no elements yields null, which
            // doConvert treats like a missing in value.
            Object[] params = QFilterUtil.getWithoutDuplicateInValues(value);
            int c = params.length;
            if (c > 0) {
                String sql = multiParamsSQL(c);
                return new QParameter(sql, params);
            }
            return null;
        }

        public KsqlValues convert() {
            // values is replaced on each call, so a list returned by an earlier convert is not
            // changed by a later one.
            this.values = new ArrayList<>();
            StringBuilder sb = new StringBuilder();
            doConvert(sb, this.baseFilter);
            return new KsqlValues(sb.toString(), this.values);
        }

        public QFilterConverter alias(String alias) {
            // Must be set before convert; a null or empty alias means columns get no prefix.
            this.tableAlias = alias;
            return this;
        }
    }

    /**
     * union最后一条sum，无相关字段为null
     *
     * @param rowMeta 结果列
     * @param sumDataSet sum之后的结果集
     */
    public Object[] convertSumRow(RowMeta rowMeta, DataSet sumDataSet) {
        // Reads every row of sumDataSet into a name-to-value map, so with several rows the last
        // row's values win. It then lays the values out in rowMeta's field order and leaves null
        // for fields without a sum. For example, fields seq, empid, a1 with a sum for a1 give
        // [null, null, <a1 sum>].
        Map<String, BigDecimal> sums = new HashMap<>(1);
        while (sumDataSet.hasNext()) {
            Row row = sumDataSet.next();
            Field[] fields = sumDataSet.getRowMeta().getFields();
            for (int i = 0; i < fields.length; i++) {
                Field field = fields[i];
                sums.put(field.getName(), row.getBigDecimal(i));
            }
        }
        Object[] row = new Object[rowMeta.getFields().length];
        Field[] fields = rowMeta.getFields();
        for (int i = 0; i < fields.length; i++) {
            Field field = fields[i];
            BigDecimal value = sums.get(field.getName());
            row[i] = value;
        }
        return row;
    }

    /**
     * 格式化结果集序号和按钮列,同时将第一行合计行返回.
     *
     * @param dataSet   结果集
     * @param fieldMap  列集合
     */
    public static DataSet localCommonSet(DataSet dataSet, DataSet sumSet, Map<String, String> fieldMap) {
        // Adds display columns to the detail rows: an empty seq, rowtype 1, a localized
        // details-button label, and one column per fieldMap entry, where the key is the new column
        // name and the value is its expression.
        dataSet = dataSet.addField("''", "seq");
        dataSet = dataSet.addField("1", "rowtype").addField(ResManager.loadKDString("'核算详情'", "ReportListHelper_2", "wtc-wtte-business", new Object[0]), "viewDetails");
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            dataSet = dataSet.addField(entry.getValue(), entry.getKey());
        }
        // formatFirstRowSum adds the same extra columns in the same order, so the sets line up for
        // the union, and its rowtype 2 puts the total row above every detail row in the descending
        // sort.
        if (sumSet != null) {
            sumSet = formatFirstRowSum(sumSet, fieldMap);
            dataSet = sumSet.union(dataSet);
        }
        dataSet = dataSet.orderBy(new String[]{"rowtype desc"});
        return dataSet;
    }

    /**
     * 格式化第一行合计行字段.
     *
     * @param ds  结果集
     * @param fieldMap 列集合
     */
    public static DataSet formatFirstRowSum(DataSet ds, Map<String, String> fieldMap) {
        // The total row shows a localized total label in seq, rowtype 2, an empty details cell,
        // and an empty string in every fieldMap column.
        String msg = ResManager.loadKDString("全部总计", "ReportListHelper_1", "wtc-wtte-business", new Object[0]);
        ds = ds.addField("'" + msg + "'", "seq");
        ds = ds.addField("2", "rowtype").addField("''", "viewDetails");
        for (String alias : fieldMap.keySet()) {
            // Keys are iterated from the same map that localCommonSet walks, so the columns land
            // in matching positions.
            ds = ds.addField("''", alias);
        }
        return ds;
    }

    /**
     * 是否包含关于attitemid字段的过滤条件，有则返回true
     *
     * @param qFilter 过滤条件
     * @return 是否包含
     */
    public boolean checkContainItemFile(QFilter qFilter) {
        // A substring test on the filter's string form; a null filter gives false. Because "value"
        // is among the terms, any filter text containing that word matches, including valuestring,
        // valuesecond and valuelong.
        boolean flag = null != qFilter && (qFilter.toString().contains("attitemid") || qFilter.toString().contains("valuestring")
                        || qFilter.toString().contains("attitemtype") || qFilter.toString().contains("value")
                    || qFilter.toString().contains("valuesecond") || qFilter.toString().contains("valuelong")
                    || qFilter.toString().contains("sourceattitemids"));
        if (flag) {
            return true;
        }
        return false;
    }

    /**
     * 是否包含关于attitemid字段的过滤条件，有则返回true
     *
     * @param baseFilters 过滤条件
     * @return 是否包含
     */
    public boolean checkContainItemFile(QFilter[] baseFilters) {
        // Returns true as soon as one element matches; null elements count as no match.
        for (QFilter baseFilter : baseFilters) {
            if (checkContainItemFile(baseFilter)) {
                return true;
            }
        }
        return false;
    }

    /**
     * baseQFilter-调整属性路径,去除attamin.
     *
     * @param qFilter 过滤条件
     * @return 修改后的过滤条件
     */
    public QFilter changeToBaseQFilter(QFilter qFilter) {
        // Mutates the given filter in place: every "attmain." occurrence is removed from its
        // property and from each nested filter's property, and the same object is returned. For
        // example, attmain.org.id becomes org.id.
        if (null == qFilter) {
            return null;
        }
        qFilter.setProperty(qFilter.getProperty().replace("attmain.", ""));
        if (!CollectionUtils.isEmpty(qFilter.getNests(true))) {
            for (QFilter.QFilterNest nest : qFilter.getNests(true)) {
                QFilter nestFilter = nest.getFilter();
                if (null != nestFilter) {
                    nestFilter.setProperty(nestFilter.getProperty().replace("attmain.", ""));
                }
            }
        }
        return qFilter;
    }

    /**
     * detailQFilter-调整属性路径,增加attamin.
     *
     * @param qFilter 过滤条件
     * @return 修改后的过滤条件
     */
    public QFilter changeToDetailQFilter(QFilter qFilter) {
        if (null == qFilter) {
            return null;
        }
        // Mutates in place and adds the prefix without checking for an existing one, so applying
        // it twice gives attmain.attmain.x.
        qFilter.setProperty("attmain." + qFilter.getProperty());
        if (!CollectionUtils.isEmpty(qFilter.getNests(true))) {
            for (QFilter.QFilterNest nest : qFilter.getNests(true)) {
                QFilter nestFilter = nest.getFilter();
                if (null != nestFilter) {
                    nestFilter.setProperty("attmain." + nestFilter.getProperty());
                }
            }
        }
        return qFilter;
    }

    /**
     *  自定义去除attmain
     * @param qFilters　过滤条件
     */
    public void clearMain(List<QFilter> qFilters){
        // Rewrites each filter in place; the list itself keeps the same elements.
        for (QFilter qFilter : qFilters) {
            changeToBaseQFilter(qFilter);
        }

    }


    /**
     * Array form of the same in-place rewrite; the array must not be null.
     */
    public void clearMain(QFilter[] qFilters){
        for (QFilter qFilter : qFilters) {
            changeToBaseQFilter(qFilter);
        }

    }

    /**
     *  获取项目过滤条件
     * @param qFilters　过滤条件
     */
    public List<QFilter> getItemFilters(QFilter[] qFilters){
        // Collects item-related filters: a copy of each matching top-level filter, plus each
        // matching nested filter as the original object.
        List<QFilter> list = Lists.newArrayListWithExpectedSize(10);
        for (QFilter qFilter : qFilters) {
            // Matching top-level filters are added as this copy; nested matches below are added as
            // the original objects.
            QFilter qFilterCopy = qFilter.__copy(false);
            if (checkContainItemFile(qFilterCopy)){
                list.add(qFilterCopy);
            }
            List<QFilterNest> nests = qFilter.getNests(true);
            for (QFilterNest nest : nests) {
                QFilter filter = nest.getFilter();
                if (null != filter && checkContainItemFile(filter)){
                    list.add(filter);
                }
            }
        }
        return list;
    }
}
