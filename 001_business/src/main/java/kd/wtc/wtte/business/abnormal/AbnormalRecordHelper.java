/*
 * Reads and updates wtte_expushrecord rows. updateRecordByResult finds the row whose msgid matches
 * the map's "msgid" entry, copies every map entry onto it by field name and saves it.
 * queryRecordById loads a full row by primary key.
 */
package kd.wtc.wtte.business.abnormal;

import java.util.Iterator;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AbnormalRecordHelper {

    public final static Log logger = LogFactory.getLog(AbnormalRecordHelper.class);

    public static void updateRecordByResult(Map<String, Object> data) {
        // The map must hold a Long under "msgid"; any other type fails this cast.
        Long msgId = (Long)data.get("msgid");
        DynamicObject msgTrack = queryRecordByMsg(msgId);
        // If no row carries this message id, nothing is changed or saved.
        if (msgTrack == null) {
            return;
        }
        // Every key, "msgid" included, is written as a field. The row was loaded with only msgid
        // and pushstatus, the two keys AbnormalMsgListener sends.
        Iterator it = data.keySet().iterator();
        String fieldName;
        while (it.hasNext()) {
            fieldName = it.next().toString();
            msgTrack.set(fieldName, data.get(fieldName));
        }
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
        logger.info("AbnormalRecordHelper.updateRecordByResult {}}", msgTrack);
        hrServiceHelper.updateOne(msgTrack);
    }

    /**
     * Returns one row with only msgid and pushstatus loaded, or null when none matches.
     */
    private static DynamicObject queryRecordByMsg(Long msgId) {
        HRBaseServiceHelper hrServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
        QFilter qFilter = new QFilter("msgid", "=", msgId);
        return hrServiceHelper.queryOne("msgid,pushstatus", new QFilter[] { qFilter});
    }

    /**
     * Loads by primary key and returns the complete row rather than the two-field projection
     * above.
     */
    public static DynamicObject queryRecordById(Long msgTrackId) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("wtte_expushrecord");
        return hrBaseServiceHelper.loadSingle(msgTrackId);
    }
}
