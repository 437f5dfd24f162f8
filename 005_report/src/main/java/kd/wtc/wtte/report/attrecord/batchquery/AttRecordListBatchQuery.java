/*
 * Builds the attendance record list for one report batch by loading record headers from
 * wtdtd_attrecordbase and their item details from wtdtd_attrecorddetail, then joining the two on
 * attmain through Callable.joinDataSet. The detail filters come from AttRecordService once per
 * instance. The header query uses the filter passed to call. The detail query is limited to the
 * ids in the current batch rows, which are read again from the stored ReportQueryParam.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtte.business.attreport.ReportListHelper;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

public class AttRecordListBatchQuery implements Callable<DataSet> {

    /**
     * The case expression maps attitemtype '0' to '1' and '1' to 'false'. Any other value matches
     * no branch and gives null.
     */
    private static final String SELECTS_DETAIL = "id,case when attitemtype = '0' then '1' when attitemtype = '1' then 'false' end attitemtype,valuestring,"
            + "attmain attmain,attitemid.name attitemname,attitemid.number attitemnumber,attitemvid";

    /**
     * id is aliased to attmain so that the header set shares the join key that the detail set
     * selects as attmain. attfileid is read twice, under the names attfileid and attfile.
     */
    private static final String SELECTS_BASE = "id attmain," // 考勤单id
            + "personid personid,"
            + "owndate owndate,"
            + "datetype datetype ,"
            + "shiftvid shiftvid,"
            + "orgid orgid,"
            + "departmentvid departmentvid,"
            + "companyvid companyvid,"
            + "positionvid positionvid,"
            + "jobvid jobvid,"
            + "mode mode,"
            + "perattperiodid attperiod,"
            + "calculatedate calculatedate,"
            + "createtime createtime,"
            + "reckoner reckoner,"
            + "attfilevid attfilevid,"
            + "attfilevid.personnum attpersonnumber,"
            + "attfileid attfileid,"
            + "attfileid attfile,"
            + "attfilevid.empgroup empgroup,"
            + "affiliateadminorgvid affiliateadminorgvid,"
            + "attfilevid.dependencytype dependencytype,"
            + "managescopevid managescopevid,"
            + "attfilevid.agreedlocation agreedworkplace,"
            + "attfilevid.workplace workplace,"
            + "attfilevid.dependency dependency";

    private List<QFilter> detailFilters;

    private ReportQueryParam reportQueryParam;

    public AttRecordListBatchQuery(ReportQueryParam reportQueryParam) {
        // Built once with false as the first argument. call copies this list before each use and
        // never changes it.
        this.detailFilters = AttRecordService.getDetailFilter(false, reportQueryParam);
        this.reportQueryParam = reportQueryParam;
    }

    @Override
    public DataSet call(QFilter qFilter) {
        // 查询基础数据
        DataSet dataSetBase = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecordbase",
                SELECTS_BASE, new QFilter[]{qFilter}, null);
        // 考勤单ID
        Set<Long> ids = reportQueryParam.byBatchInfo().getCurrentBatchRows().stream()
                .map(row -> row.getLong(0))
                .collect(Collectors.toSet());
        // A fresh copy is needed because the id filter differs per batch. Adding it to the shared
        // field would pile up the id filters of earlier calls.
        List<QFilter> detailFilter = new ArrayList<>(detailFilters);
        detailFilter.add(new QFilter("attmain", "in", ids));
        // 查询考勤明细数据
        DataSet dataSetDetail = ReportListHelper.getInstance().queryDataSet("wtdtd_attrecorddetail", SELECTS_DETAIL,
                detailFilter.toArray(new QFilter[0]),
                null);
        // Columns that appear in both sets, such as attmain, come only from the header set.
        return joinDataSet(dataSetBase, dataSetDetail);
    }

    @Override
    public List<QFilter> getBatchQFilter(List<Row> currentBatchRows) {
        // A set drops repeated ids, so each record header is matched once in the in filter.
        Set<Long> mainIds = currentBatchRows.stream()
                .map(row -> row.getLong(0))
                .collect(Collectors.toSet());
        return Lists.newArrayList(new QFilter("id", "in", mainIds));
    }
}
