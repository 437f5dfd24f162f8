/*
 * Sample ExPushRecipientService that chooses recipient ids from the workplace name on the
 * request's attendance file. It always adds one fixed id. It adds two more when the name contains
 * one localized place name, and two others when it contains a second. Each id maps to a null rapid
 * process, and the map is returned inside an ExRecipientInfo.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtte.common.abnormal.ExRecipientInfo;
import kd.wtc.wtte.common.abnormal.ExRecipientRapidProcess;
import kd.wtc.wtte.common.abnormal.ExRecipientReq;

/**
 * @Description 异常考勤推送对象demo
 **/
public class ExPushDemo implements ExPushRecipientService{

    private static final Log logger = LogFactory.getLog(ExPushDemo.class);

    @Override
    public ExRecipientInfo getPushInfo(ExRecipientReq exRecipientReq) {
        // Requires the request to carry the attendance file object with a workplace name; if
        // either is null, this call or the contains checks below throw.
        DynamicObject attFileBoDy = exRecipientReq.getAttFileBoDy();
        String name = attFileBoDy.getString("workplace.name");
        logger.info("ExPushDemo attFileBoDy.id:{},name :{}", attFileBoDy.getLong("id"), name);
        ExRecipientInfo info = new ExRecipientInfo();
        Map<Long, ExRecipientRapidProcess> param = new HashMap<>();

        ExRecipientRapidProcess.buildFormParamViewWithPkId("wtp", "1579811182280183808", "wtp_attendrule");
        // Every map value is null, so no recipient receives a rapid-process entry from this demo.
        param.put(13466739L, null);

        // The names are loaded through ResManager, so the match uses the text for the current
        // language; contains finds them anywhere in the workplace name.
        String shenzhen = ResManager.loadKDString("深圳","ExPushDemo_1","wtc-wtte-business",new Object[] {});
        String guangzhou = ResManager.loadKDString("广州","ExPushDemo_2","wtc-wtte-business",new Object[] {});
        if(name.contains(shenzhen)) {

            ExRecipientRapidProcess.buildListParamView("wtam", "wtom_overtimeapplybill");
            param.put(1625235179448693760L, null);

            ExRecipientRapidProcess.buildListParamView("wtam", "wtom_overtimeapplybill");
            param.put(1673467248263627776L, null);
        }
        // This is not an else, so a name containing both place names receives all four extra ids,
        // five in total.
        if(name.contains(guangzhou)) {

            ExRecipientRapidProcess.buildListParamView("wtam", "wtam_busitripbill");
            param.put(1626870935292222464L, null);

            ExRecipientRapidProcess.buildListParamView("wtam", "wtam_busitripbill");
            param.put(1674001171133563904L, null);
        }

        // The ids are HashMap keys, so a repeated id would appear only once.
        info.setUserAndRapidProcess(param);
        return info;
    }
}
