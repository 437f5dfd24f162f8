// Stand-in for the SDK's quota summary extension point.
package kd.sdk.wtc.wtp.business.quota.summary;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public interface QTSummaryExpService {

    DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
