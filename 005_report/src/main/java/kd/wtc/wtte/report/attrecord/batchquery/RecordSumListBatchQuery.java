/*
 * Builds the attendance summary list for one report batch. It loads summary headers from
 * wtctd_atttotalbase and their item values from wtctd_atttotaldetail, then joins them on attmain
 * through Callable.joinDataSet. Both queries take their ids from the current batch rows stored in
 * ReportQueryParam, not from the filter handed to call. The detail filters come from
 * AttRecordService with true as the first argument and are built once per instance.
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

public class RecordSumListBatchQuery implements Callable<DataSet> {

    /**
     * perattperiodid is selected twice, raw and as attperiod. The base select also has attperiod,
     * so the join drops the detail copy of attperiod and keeps perattperiodid.
     */
    private static final String SELECTS_DETAIL = "id, attmain attmain, "
            + "perattperiodid,"
            + "attitemvid, "
            + "attitemvid.isorginattitem isorginattitem, "
            + "perattperiodid attperiod,  "
            + "valuelong, "
            + "attitemid.dataaccuracy dataaccuracy,"
            + "attitemvid.number attitemnumber";

    /**
     * id is aliased to attmain to match the detail join key. attfileid appears twice, as attfileid
     * and as attfile.
     */
    private static final String SELECTS_BASE = "id attmain, "
            + "personid personid,"
            + "orgid orgid,"
            + "calculatedate calculatedate, "
            + "positionvid positionvid,"
            + "jobvid jobvid, "
            + "companyvid companyvid, "
            + "departmentvid departmentvid, "
            + "perattperiodid attperiod,  "
            + "attfilevid.empgroup empgroup,"
            + "managescopevid managescopevid,"
            + "affiliateadminorgvid affiliateadminorgvid,"
            + "attfilevid.dependency dependency,"
            + "attfilevid.dependencytype dependencytype,"
            + "attfilevid.agreedlocation agreedworkplace,"
            + "attfilevid.workplace workplace,"
            + "perperiodbegindate perperiodbegindate,"
            + "perperiodenddate perperiodenddate,"
            + "attfilevid attfilevid,"
            + "attfilevid.personnum attpersonnumber,"
            + "attfileid attfileid,"
            + "attfileid attfile,"
            + "personid.number,"
            + "attperattperiodid,"
            + "reckoner reckoner";

    private List<QFilter> detailFilters;

    private ReportQueryParam reportQueryParam;

    public RecordSumListBatchQuery(ReportQueryParam reportQueryParam) {
        this.detailFilters = AttRecordService.getDetailFilter(true, reportQueryParam);
        this.reportQueryParam = reportQueryParam;
    }

    /**
     * The qFilter argument is not read. The base filter is rebuilt from the batch rows, so the
     * result depends only on reportQueryParam's current batch.
     */
    @Override
    public DataSet call(QFilter qFilter) {
        // 考勤单ID
        Set<Long> ids = reportQueryParam.byBatchInfo().getCurrentBatchRows().stream()
                .map(row -> row.getLong(0))
                .collect(Collectors.toSet());
        DataSet dataSetBase = ReportListHelper.getInstance().queryDataSet("wtctd_atttotalbase",
                SELECTS_BASE, new QFilter[]{new QFilter("id", "in", ids)}, null);
        // This copies the shared list so each call adds its own attmain filter without changing
        // detailFilters for later calls.
        List<QFilter> detailFilter = new ArrayList<>(detailFilters);
        detailFilter.add(new QFilter("attmain", "in", ids));
        DataSet dataSetDetail = ReportListHelper.getInstance().queryDataSet("wtctd_atttotaldetail",
                SELECTS_DETAIL,
                detailFilter.toArray(new QFilter[0]),
                null);
        return joinDataSet(dataSetBase, dataSetDetail);
    }

    @Override
    public List<QFilter> getBatchQFilter(List<Row> currentBatchRows) {
        // 考勤单ID
        List<Long> mainIds = currentBatchRows.stream().map(row -> row.getLong(0)).collect(Collectors.toList());
        return Lists.newArrayList(new QFilter("id", "in", mainIds));
    }
}
