/*
 * Resolves the settlement service for a settlement type by loading the class named in the enum and
 * fetching that class's bean from the application context.
 */
package kd.wtc.wtte.business.settle.factory;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtte.business.settle.ISettleService;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * description: 结算服务工厂, 按结算类型取结算服务(类名见SettleTypeEnum)
 */
public class SettleFactory {

    private static final Log LOG = LogFactory.getLog(SettleFactory.class);

    public ISettleService getSettleServiceByType(SettleTypeEnum settleTypeEnum) {
        try {
            // Only a missing class is turned into a business error; the bean lookup and the cast
            // are not wrapped.
            return (ISettleService) WTCAppContextHelper.getBean(Class.forName(settleTypeEnum.getClassName()));
        } catch (ClassNotFoundException exception) {
            LOG.warn("SettleFactory.getSettleServiceByType error", exception);
            // The type's display message fills the placeholder, so the user sees which type is not
            // supported.
            throw new KDBizException(ResManager.loadKDString("不支持的结算类型：%s。", "SettleFactory_0",
                    "wtc-wtte-business", settleTypeEnum.getMsg().loadKDString()));
        }
    }
}
