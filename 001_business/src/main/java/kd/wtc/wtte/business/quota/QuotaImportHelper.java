/*
 * Supports quota import by calling a remote service for line detail parameters and checking each
 * component it returns.
 */
package kd.wtc.wtte.business.quota;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.servicehelper.WTCServiceHelper;
import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetailComponent;

/**
 * 定额导入辅助类
 */
public class QuotaImportHelper {

    private static final Log log = LogFactory.getLog(QuotaImportHelper.class);





    /**
     * Invokes getQuotaInitParam of IQtTieService in the wtc/wtes app and casts the result to a
     * list of components.
     */
    public static List<QTLineDetailComponent> queryLineDetailComponent(List<QTLineDetailComponent> args) {
        return (List<QTLineDetailComponent>) WTCServiceHelper.invokeBizService("wtc", "wtes", "IQtTieService", "getQuotaInitParam", new Object[]{args});

    }


    /**
     * True only for a component not marked failed whose own and usable value item ids are both
     * non-zero. A non-failed component missing either id gets an error message and returns false;
     * a failed one returns false unchanged.
     */
    public static boolean isUsableComponent(QTLineDetailComponent com) {
        if(!com.isFail()){
            if(com.getOwnValueItemId()!=0l&&com.getUsableValueItemId()!=0l){
                return true;
            }
            com.setErrMsg(ResManager.loadKDString("未找到配置的享有或者可用的考勤项目，请至【定额生成配置】查询。", "QuotaImportHelper_0", "wtc-wtte-business", new Object[0]));
        }
        return false;
    }

}
