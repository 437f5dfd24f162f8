/*
 * Runs the scheduled abnormal push over one seeded rule and checks the push records and
 * message-centre messages it writes. The seed links users 11 and 12 to 张三 and to 张三's department
 * superior. It gives the rule two items with their texts and two recipient lines, and it stores
 * five abnormal records. Each test then calls AbnormalPushTask through run, with the preset flag
 * and the list of other rule numbers. Afterwards it reads back wtte_expushrecord, wf_msg_message
 * or the block records.
 */
package kd.wtc.wtte.business;

import static standin.Seed.row;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** The scheduled abnormal push over the push rules, their recipients and the message centre. */
class AbnormalPushTaskTest {

    /**
     * Kept so the selection test can switch the rule to non-preset and save it again.
     */
    private DynamicObject rule;

    @BeforeEach
    void seed() {
        Store.clear();
        DynamicObject zhang = save("hrpi_person", "name", "张三");
        DynamicObject li = save("hrpi_person", "name", "李经理");
        DynamicObject wang = save("hrpi_person", "name", "王五");
        save("bos_user", "id", 11L, "number", "U011", "person", zhang);
        save("bos_user", "id", 12L, "number", "U012", "person", li);
        DynamicObject file = save("wtp_attfilebase", "attperson", zhang, "iscurrentversion", true, "startdate", day(1),
                "enddate", day(31), "depemp", save("hrpi_depemp", "superior", li));
        // 王五's file starts only on day 10, and his record below is on day 3, before that start.
        // The messages asserted below hold only 张三's days.
        DynamicObject wangFile = save("wtp_attfilebase", "attperson", wang, "iscurrentversion", true, "startdate", day(10), "enddate", day(31));
        DynamicObject bo = save("wtp_attfilebo", "workplace", save("bd_workplace", "name", "深圳湾"));
        DynamicObject late = save("wtbd_attitem", "id", 301L, "boid", 301L);
        DynamicObject early = save("wtbd_attitem", "id", 302L, "boid", 302L);
        DynamicObject template = save("msg_template", "number", "EXT", "msgchannel", "mcenter", "content", "{exinfo}");
        save("bos_coderule", "bizobject", "wtte_expushrecord", "prefix", "EXP__");
        rule = row("wtp_expushrule", "number", "EXR_01", "issyspreset", true, "status", "C", "enable", "1", "pushdatarange", "D",
                "datarange", save("wtbs_plugin", "classpath", "kd.wtc.wtp.business.abnormalpush.AttFileDateRange"));
        rule.getDynamicObjectCollection("messetentity").add(row("messetentity", "attenditem", late, "mescontent", "迟到"));
        rule.getDynamicObjectCollection("messetentity").add(row("messetentity", "attenditem", early, "mescontent", "早退"));
        rule.getDynamicObjectCollection("pussetentity").add(row("pussetentity", "recipient", "A,B", "msgtemplate", template));
        // The second recipient line names recipient C with a plugin class. In the first test its
        // record ends with receiver id 0 and status "2".
        rule.getDynamicObjectCollection("pussetentity").add(row("pussetentity", "recipient", "C", "msgtemplate", template,
                "recipientplugin", save("wtbs_plugin", "classpath", "kd.wtc.wtte.business.abnormal.ExPushDemo")));
        new HRBaseServiceHelper("wtp_expushrule").saveOne(rule);
        // The two unconfirmed lates on day 3 merge into one line with a count of two, and the
        // early on day 4 gets its own line. The late on day 5 is already confirmed ("1") and is
        // left out. As the expected exinfo shows, lines run from the latest date down.
        record(zhang, late, 3, "0", file, bo);
        record(zhang, late, 3, "0", file, bo);
        record(zhang, early, 4, "0", file, bo);
        record(zhang, late, 5, "1", file, bo);
        record(wang, late, 3, "0", wangFile, null);
    }

    @Test
    void pushSendsEachRecipientThePersonsAbnormalDaysAndFailsUnknownUsers() {
        run("true", "");
        Map<Object, String> status = new TreeMap<>();
        for (DynamicObject record : new HRBaseServiceHelper("wtte_expushrecord").query("", null)) {
            // Status is keyed on record type plus receiver id. Five rows exist, so rows sharing a
            // key overwrite one another and only three keys remain.
            status.put(record.getString("rectype") + record.getLong("receiver.id"), record.getString("pushstatus"));
            // Every record for the person carries the same text. The message it points to by msgid
            // must hold that text as its content, since the template content is only {exinfo}.
            assertEquals("2026-12-04：早退\n2026-12-03：迟到（2次）\n", record.getString("exinfo"));
            assertEquals("张三的考勤异常提醒", record.getString("name"));
            DynamicObject message = Store.load("wf_msg_message", record.get("msgid"));
            assertEquals(record.getString("exinfo"), message.getString("content"));
        }
        Map<Object, String> expected = new TreeMap<>();
        expected.put("A11", "1");
        expected.put("B12", "1");
        expected.put("C0", "2");
        assertEquals(expected, status);
        assertEquals(5, Store.table("wtte_expushrecord").size());
        // At least one number must match the pattern built from user number U011 and a serial of
        // one to five.
        assertTrue(Store.query("wtte_expushrecord").stream().anyMatch(r -> r.getString("number").matches("EXP_U011_00000[1-5]")));
    }

    @Test
    void recordOfAnotherVersionOfTheRuleItemGetsTheItemsMessage() {
        // A second version of the late item, with a new id (303) but the same boid (301). Its
        // day-6 record is still worded 迟到, from the rule line set for the first version.
        DynamicObject lateV2 = save("wtbd_attitem", "id", 303L, "boid", 301L);
        record(Store.query("hrpi_person").get(0), lateV2, 6, "0", Store.query("wtp_attfilebase").get(0),
                Store.query("wtp_attfilebo").get(0));
        run("true", "");
        for (DynamicObject record : new HRBaseServiceHelper("wtte_expushrecord").query("", null)) {
            assertEquals("2026-12-06：迟到\n2026-12-04：早退\n2026-12-03：迟到（2次）\n", record.getString("exinfo"));
        }
        assertEquals(5, Store.table("wtte_expushrecord").size());
    }

    @Test
    void ruleAtTheThresholdIsBlockedAndTheAdministratorToldInstead() {
        DynamicObject console = save("bas_sysparaconsole", "formid", "wtte_param");
        // Turns on blocking with a threshold of five, and the run would otherwise write five push
        // records. Reaching the threshold, not only passing it, stops every push. One block record
        // of size 5 is written instead, and the listed users get a message.
        save("bas_sysparameter", "paramid", console, "data", "{\"expushblock\":true,\"expushthreshold\":5,"
                + "\"expushblockusers\":[1],\"expushblocktpl\":" + save("msg_template", "msgchannel", "mcenter").getPkValue() + "}");
        run("true", "");
        assertEquals(0, Store.table("wtte_expushrecord").size());
        List<DynamicObject> blocks = Store.query("wtte_epblockrecord");
        assertEquals(1, blocks.size());
        assertEquals(5, blocks.get(0).getInt("blocksize"));
        assertEquals("考勤异常推送阻断预警", Store.load("wf_msg_message", blocks.get(0).get("msgid")).getString("title"));
    }

    @Test
    void taskRunsOnlyTheRulesItIsGiven() {
        // With no preset flag the preset rule does not run, even though its number is in the other
        // list.
        run(null, "EXR?01");
        assertEquals(0, Store.table("wtte_expushrecord").size());
        rule.set("issyspreset", false);
        new HRBaseServiceHelper("wtp_expushrule").saveOne(rule);
        // Once the rule is no longer preset, the preset flag does not pick it and "EXR-01" does
        // not name it. The list "EXR?01,OTHER" further down does select it.
        run("true", "EXR-01");
        assertEquals(0, Store.table("wtte_expushrecord").size());
        run("false", "EXR?01,OTHER");
        assertEquals(5, Store.table("wtte_expushrecord").size());
    }

    /**
     * Both values are passed as given, null included, under exec_preset_rule and exec_other_rule.
     */
    private static void run(String preset, String other) {
        Map<String, Object> params = new HashMap<>();
        params.put("exec_preset_rule", preset);
        params.put("exec_other_rule", other);
        Host.runTask("AbnormalPushTask", params);
    }

    private static DynamicObject record(DynamicObject person, DynamicObject item, int day, String confirm,
                                        DynamicObject file, DynamicObject bo) {
        return save("wtte_exrecord", "personid", person, "attitemid", item, "recorddate", day(day), "confirmstatus", confirm,
                "attfilevid", file, "attfileid", bo);
    }

    /**
     * Uses the deprecated Date constructor, where 126 counts years after 1900 and 11 is the
     * zero-based month. So day(3) is 3 December 2026, matching the 2026-12-03 in the messages.
     */
    private static Date day(int day) {
        return new Date(126, 11, day);
    }
}
