/*
 * Caps the "maxhisversion" entry of each attendance-record system parameter at 5. upgrade reads
 * the matching parameter rows from the "sys" route and parses each fdata value as JSON. It keeps
 * only the rows whose value needs lowering, with their rewritten JSON. It then applies all of
 * these in one batch update keyed by fid. A failure is logged and rethrown, so the calling
 * transaction can roll back.
 */
package kd.wtc.wtte.business.attrecord;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DBRoute;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;

public class AttRecordSysParamUpgradeService {
    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(AttRecordSysParamUpgradeService.class);

    /**
     * 查询系统参数sql
     */
    private static final String QUERY_BAS_SYSPARAM_SQL = "select fid,forgid,fdata from t_bas_sysparameter where fparamid in (select fid from t_bas_sysparaconsole where fformid ='wtte_attrecordparam' and fenabled ='1') and fviewtypeid ='26';";

    /**
     * 更新系统参数sql
     */
    private static final String UPATE_BAS_SYSPARAM_SQL = "update t_bas_sysparameter set fdata = ? where fid = ?;";

    /**
     * 最大保留历史版本次数
     */
    private static final int DEFAULT_MAX_HIS_VERSION_VALUE = 5;

    /**
     * 最大保留历史版本次数
     */
    private static final String MAX_HIS_VERSION = "maxhisversion";

    public void upgrade() {
        DBRoute sysDbRoute = new DBRoute("sys");
        List<Object[]> updateParamList = Lists.newArrayListWithExpectedSize(16);
        JSONObject dataObj;
        DataSet basSysParamDataSet = HRDBUtil.queryDataSet("bas", sysDbRoute, QUERY_BAS_SYSPARAM_SQL, null);
        while (basSysParamDataSet.hasNext()) {
            Row row = basSysParamDataSet.next();
            String data = row.getString("fdata");
            // Rows with empty fdata are skipped without parsing.
            if (HRStringUtils.isNotEmpty(data)) {
                dataObj = JSONObject.parseObject(data);
                // Rows whose JSON lacks the key are left as they are; the key is only capped,
                // never added.
                if (dataObj.containsKey(MAX_HIS_VERSION)) {
                    Integer maxHisVersion = dataObj.getInteger(MAX_HIS_VERSION);
                    // Example: a stored value of 3 or 5 is skipped, while 8 or an explicit null is
                    // rewritten to 5.
                    if (maxHisVersion != null && maxHisVersion.compareTo(DEFAULT_MAX_HIS_VERSION_VALUE) <= 0) {
                        continue;
                    }
                    dataObj.put(MAX_HIS_VERSION, DEFAULT_MAX_HIS_VERSION_VALUE);
                    // The parameter order matches the update statement: the new fdata first, then
                    // the fid.
                    updateParamList.add(new Object[]{dataObj.toJSONString(), row.getString("fid")});
                }
            }
        }
        // No statement is run when no row needs changing.
        if (WTCCollections.isNotEmpty(updateParamList)) {
            try {
                HRDBUtil.executeBatch(sysDbRoute, UPATE_BAS_SYSPARAM_SQL, updateParamList);
            } catch (Exception ex) {
                LOG.warn("AttRecordSysParamUpgrade.process error", ex);
                throw new KDException(ex, new ErrorCode(" AttRecordSysParamUpgrade error", "AttRecordSysParamUpgrade.process error"));
            }
        }


    }
}
