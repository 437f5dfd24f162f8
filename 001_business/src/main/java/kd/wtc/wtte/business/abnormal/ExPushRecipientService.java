package kd.wtc.wtte.business.abnormal;

import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

/**
 * 异常考勤推送对象服务(业务定制扩展接口)
 */
public interface ExPushRecipientService {

    /**
     * 获取推送信息
     *
     * @param exRecipientReq 接口请求信息
     * @return 推送信息
     */
    ExRecipientInfo getPushInfo(ExRecipientReq exRecipientReq);

}
