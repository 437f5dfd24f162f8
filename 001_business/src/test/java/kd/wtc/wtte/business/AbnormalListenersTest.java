/*
 * Checks how the two abnormal-message listeners turn the message centre's delivery result into the
 * pushstatus of the record with the matching msgid. The push-record listener needs a true result
 * and a receiver state of "success" to reach "1". The block-notice listener goes by the true or
 * false result alone.
 */
package kd.wtc.wtte.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** The message centre tells the listeners how a sent message ended; the push records follow. */
class AbnormalListenersTest {

    @BeforeEach
    void clean() {
        Store.clear();
    }

    /**
     * Saves a row at pushstatus "0" under the given message id, so any later status comes from a
     * listener. It returns what saveOne gives back, which loadSingle later uses to reread the same
     * row.
     */
    private static Object record(HRBaseServiceHelper helper, long msgId) {
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("msgid", msgId);
        row.set("pushstatus", "0");
        return helper.saveOne(row);
    }

    @Test
    void pushRecordIsSentOnlyWhenTheReceiverStateIsSuccess() {
        HRBaseServiceHelper records = new HRBaseServiceHelper("wtte_expushrecord");
        Object delivered = record(records, 101L);
        Object refused = record(records, 102L);
        Object failed = record(records, 103L);

        // Message 999 has no record, and the count of three at the end requires that notifying it
        // adds no row.
        Host.notifyListener("AbnormalMsgListener", 101L, true, Collections.singletonMap("state", "success"));
        // A true result with receiver state "fail", and a false result with no map at all, must
        // both end at "2".
        Host.notifyListener("AbnormalMsgListener", 102L, true, Collections.singletonMap("state", "fail"));
        Host.notifyListener("AbnormalMsgListener", 103L, false, null);
        Host.notifyListener("AbnormalMsgListener", 999L, true, Collections.singletonMap("state", "success"));

        assertEquals("1", records.loadSingle(delivered).getString("pushstatus"));
        assertEquals("2", records.loadSingle(refused).getString("pushstatus"));
        assertEquals("2", records.loadSingle(failed).getString("pushstatus"));
        assertEquals(3, records.query("id", null).length);
    }

    @Test
    void blockNoticeRecordFollowsSuccessOrFailure() {
        HRBaseServiceHelper records = new HRBaseServiceHelper("wtte_epblockrecord");
        Object sent = record(records, 201L);
        Object lost = record(records, 202L);

        // The empty maps carry no receiver state, so the success flag alone must decide between
        // "1" and "2".
        Host.notifyListener("AbnormalPushBlockMsgListener", 201L, true, Collections.emptyMap());
        Host.notifyListener("AbnormalPushBlockMsgListener", 202L, false, Collections.emptyMap());

        assertEquals("1", records.loadSingle(sent).getString("pushstatus"));
        assertEquals("2", records.loadSingle(lost).getString("pushstatus"));
    }
}
