/*
 * Supplies the quota summary report list in two ways. query routes the request through an HR
 * plugin proxy for QTSummaryExpService, built around the default QTSummaryServiceDefault instance,
 * and returns the first DataSet it gets back. queryBatchBy sets a per-batch row count and loads
 * rows straight from the default service. Its filters come from the query parameters plus fixed
 * status conditions. getColumns passes each ReportColumn and its index to QTViewHelper for freeze
 * and hide settings.
 */
package kd.wtc.wtte.report.quota;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.IReportBatchQueryInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExpService;
import kd.sdk.wtc.wtp.business.quota.summary.QTSummaryServiceDefault;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.utils.QTViewHelper;

public class QTSummaryRFListPlugin extends AbstractReportListDataPlugin {
    //缺省实现类
    private QTSummaryServiceDefault defQTSummaryService = new QTSummaryServiceDefault();

    @Override
    public DataSet query(ReportQueryParam queryParam, Object object) {
        HRPluginProxy<QTSummaryExpService> hrPluginProxy = HRPlugInProxyFactory.create(defQTSummaryService,
            QTSummaryExpService.class, "kd.sdk.wtc.wtp.business.quota.summary.QTSummaryExpService", null);
        List<DataSet> calResult = hrPluginProxy.callReplaceIfPresent(
            target -> target.query(queryParam,object));
        return calResult.get(0);
    }

    @Override
    public List<AbstractReportColumn> getColumns(List<AbstractReportColumn> columns) {
        for (int i = 0; i < columns.size(); i++) {
            AbstractReportColumn column = columns.get(i);
            if(column instanceof ReportColumn) {
                ReportColumn rColumn = (ReportColumn)columns.get(i);
                QTViewHelper.setColumnFreezeAndHide(rColumn, columns, i);
            }
        }
        return columns;
    }

    @Override
    public DataSet queryBatchBy(ReportQueryParam queryParam) {
        IReportBatchQueryInfo byBatchInfo = queryParam.byBatchInfo();
        // The batch size is read from a project parameter, with 500 passed as the default value
        // when no value is found.
        byBatchInfo.setCountPerBatch(WTCAppContextHelper.getProjectParams().getIntValue("kd.wtc.wtte.attreport.qtReportBatchSize", 500));
        List<QFilter> qFilters = defQTSummaryService.getQFilters(queryParam);
        // The list returned by getQFilters is appended to, so it must be mutable.
        // QTSummaryRFPlugin.makeFilters adds the same busstatus 0 and initstatus 2 conditions for
        // its drill-down, so both views stay aligned.
        qFilters.add(new QFilter("busstatus", "=", "0"));
        qFilters.add(new QFilter("initstatus", "=", "2"));
        // Batched loading calls the default service directly, not through the proxy used by query.
        return defQTSummaryService.queryDataInBatch(qFilters);
    }
}
