/*
 * Receives message-platform success and failure callbacks and records the outcome on the matching
 * wtte_expushrecord row. Both callbacks log the payload and derive a push status from its "state"
 * entry through judge. They then pass the message id and that status to AbnormalRecordHelper.
 */
package kd.wtc.wtte.business.abnormal;

import com.google.common.collect.Maps;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.message.api.IMsgEventListener;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 消息通知监听
 *
 */
public class AbnormalMsgListener implements IMsgEventListener {

    private static Log logger = LogFactory.getLog(AbnormalMsgListener .class);

    @Override
    public void subSuccessMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("AbnormalMsgListener.subSuccessMsgInfo:data[{}]", data);
        // Success alone does not yield status "1"; the payload's state must also say success.
        updateResult(msgId, judge(data));
    }

    /**
     * Returns "1" only when data is non-null and its "state" entry equals "success". A null map, a
     * missing state or any other value gives "2". A state that is not a String fails the cast.
     */
    private String judge(Map<String, Object> data) {
        if (data != null) {
            Object obj = data.get("state");
            if (obj != null) {
                String state = (String) obj;
                if (HRStringUtils.equals("success", state)) {
                    return "1";
                }
            }
        }
        return "2";
    }

    @Override
    public void subFailMsgInfo(Long msgId, Map<String, Object> data) {
        logger.info("AbnormalMsgListener.subFailMsgInfo:data[{}]", data);
        // Uses the same mapping as the success callback, so the stored status comes from the
        // payload rather than from which callback fired.
        updateResult(msgId, judge(data));
    }

    private void updateResult(Long msgId, String pushstatus) {
        // Keys must be field names of wtte_expushrecord, because AbnormalRecordHelper sets each
        // key onto the record by name.
        HashMap<String, Object> paramMap = Maps.newHashMapWithExpectedSize(2);
        paramMap.put("msgid", msgId);
        paramMap.put("pushstatus", pushstatus);
        AbnormalRecordHelper.updateRecordByResult(paramMap);
    }

}
