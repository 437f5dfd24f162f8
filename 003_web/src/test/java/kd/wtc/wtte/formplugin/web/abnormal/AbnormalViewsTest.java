/*
 * Checks the abnormal-message push log list and the quick-process form for a blocked push. A push
 * record with status 1 links to its saved message, and one with status 2 and msgid 0 is refused.
 * Two block records share task 7 and one rule. Retrying the first one marks it retried by the
 * logged-in user. The second one is then refused with a message naming the rule, the date range
 * and that user, after which the form closes and the record's retry flag stays "0".
 */
package kd.wtc.wtte.formplugin.web.abnormal;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.AbstractFormView;
import kd.bos.form.control.Label;
import kd.bos.mvc.list.ListView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Abnormal message log list, retry of a blocked push. */
class AbnormalViewsTest {

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    @Test
    void messageLogOpensTheSentMessageButRefusesAFailedOne() {
        // The message is saved first so that its primary key can be stored as msgid on the sent
        // record.
        Object msgId = save("wf_msg_message", "title", "张三的考勤异常提醒", "content", "2026-12-03：迟到").getPkValue();
        save("wtte_expushrecord", "number", "EXP1", "msgid", msgId, "pushstatus", "1");
        save("wtte_expushrecord", "number", "EXP2", "msgid", 0L, "pushstatus", "2");
        ListView list = (ListView) Host.open("wtte_expushrecord");

        // Row 1 is EXP2, the failed push, which cannot be viewed; row 0 then opens a detail
        // showing the message title and content.
        list.hyperLinkClick("number", 1);
        assertEquals(Collections.singletonList("error: 消息发送失败，不支持查看。"), list.getMessages());
        list.hyperLinkClick("number", 0);
        AbstractFormView detail = list.getOpenedViews().get(0);
        assertEquals("张三的考勤异常提醒", ((Label) detail.getControl("info")).getText());
        assertEquals("2026-12-03：迟到", detail.getModel().getValue("exinfo"));
    }

    @Test
    void blockedPushIsRetriedOnceForItsTask() {
        // User 1 is the logged-in user, and its name appears in the refusal below as the one who
        // already resent.
        save("bos_user", "id", 1L, "name", "管理员");
        // The rule gets one message entry whose attendance item has boid 301, and is saved through
        // the helper so it has a primary key.
        DynamicObject rule = new HRBaseServiceHelper("wtp_expushrule").generateEmptyDynamicObject();
        rule.set("name", "迟到提醒");
        rule.getDynamicObjectCollection("messetentity").addNew().set("attenditem", save("wtbd_attitem", "boid", 301L));
        new HRBaseServiceHelper("wtp_expushrule").saveOne(rule);
        // Both blocks share taskid 7 and the same rule, so retrying one makes the other a repeat
        // for the same task.
        Object first = block(rule);
        Object second = block(rule);

        AbstractFormView view = Host.open("wtte_blockrapidprocess", Collections.singletonMap("pkId", String.valueOf(first)));
        // The donothing operation performs the retry: the record's retry becomes "3" and retryuser
        // is the logged-in user 1.
        assertTrue(view.invokeOperation("donothing").isSuccess());
        DynamicObject retried = Store.load("wtte_epblockrecord", first);
        assertEquals("3", retried.getString("retry"));
        assertEquals(1L, retried.getLong("retryuser.id"));

        AbstractFormView refused = Host.open("wtte_blockrapidprocess", Collections.singletonMap("pkId", String.valueOf(second)));
        // The second record's operation fails with a message-type notice built from the rule name,
        // the block's date range and the resending user's name.
        assertFalse(refused.invokeOperation("donothing").isSuccess());
        assertEquals(Collections.singletonList("message: “迟到提醒” “2026-12-01到2026-12-07”的考勤异常消息，已被“管理员”重新发送，"
                + "无法再次发送异常消息。"), refused.getMessages());
        assertTrue(refused.isClosed());
        assertEquals("0", Store.load("wtte_epblockrecord", second).getString("retry"));
    }

    /**
     * Saves a block record for task 7 and the given rule with retry "0" and a one-week date range,
     * and returns its primary key.
     */
    private static Object block(DynamicObject rule) {
        return save("wtte_epblockrecord", "taskid", 7L, "retry", "0", "expushruleid", rule.getPkValue(),
                "daterangestr", "2026-12-01到2026-12-07").getPkValue();
    }
}
