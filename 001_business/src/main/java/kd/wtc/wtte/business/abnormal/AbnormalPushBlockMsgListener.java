/*
 * Records push outcomes on wtte_epblockrecord rows. The success callback marks every row carrying
 * the message id with push status "1", and the failure callback marks them with "2". Unlike
 * AbnormalMsgListener, the payload is only logged and never inspected.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMsgEventListener;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 屏蔽数据消息通知监听
 *
 */
public class AbnormalPushBlockMsgListener implements IMsgEventListener {

    private static Log logger = LogFactory.getLog(AbnormalPushBlockMsgListener.class);

    @Override
    public void subSuccessMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("AbnormalPushBlockMsgListener.subSuccessMsgInfo:data[{}]", data);
        updateResult(msgId, "1");
    }

    @Override
    public void subFailMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("AbnormalPushBlockMsgListener.subFailMsgInfo:data[{}]", data);
        updateResult(msgId, "2");
    }

    /**
     * Selects only msgid and pushstatus for each row with this message id, sets the same status on
     * each, and saves them in one batch update. If no row matches, the loop does nothing.
     */
    private void updateResult(Long msgId, String pushStatus) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_epblockrecord");
        QFilter qFilter = new QFilter("msgid", "=", msgId);
        DynamicObject[] dys = hrServiceHelper.query("msgid,pushstatus", new QFilter[] { qFilter });
        for (DynamicObject dy : dys) {
            dy.set("pushstatus", pushStatus);
        }
        logger.info("AbnormalPushBlockMsgListener.updateResult {}}", dys);
        hrServiceHelper.update(dys);
    }

}
