/*
 * Tests the forms that read a stored calculation JSON of phases, steps, buckets, attendance items
 * and trims and display it. The main step view builds anchor items for the phases and steps. For
 * each phase it opens a step page and a values page, and those pages open bills or trim pages on
 * click. The seed stores the person, an attendance file whose tag has attendstatus "0", an account
 * plan entry renaming phase 51, a stored name for step 62, two rules and the rule entity's name.
 * JSON literals are written with single quotes and turned into double quotes before use.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import static standin.Seed.row;
import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AnchorItems;
import kd.bos.ext.form.control.AnchorControl;
import kd.bos.form.AbstractFormView;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Calculation-step views over the calculation detail the calculation app leaves in the store. */
class CalStepViewsTest {

    /**
     * Phase 51 holds step 61 with buckets 1 and 3, and phase 52 holds step 62, whose bucket 2
     * lists bucket 1 as its parent. Bucket 1 carries item 301 with 3900 seconds, 0.125 days and a
     * -5 minute trim pointing at revision entry 701. Bucket 3 carries only item 302, and bucket 2
     * is of type '0'.
     */
    private static final String PLAN = "{'phaseList':[{'id':51,'name':'P1','steps':[{'stepId':61,'name':'S1','bucketDto':["
            + "{'bucketId':1,'stepId':61,'type':'1','paramId':81,'entityName':'wtp_attrule','dateAttribute':'工作日',"
            + "'attitemList':[{'attitemId':301,'dataType':'1','unit':'minute','seconds':3900,'day':0.125,"
            + "'attitemTrimJsonDtoList':[{'startDate':'2026-12-01','endDate':'2026-12-01','trimType':'trim','value':-5,'revisionHisId':701}]}]},"
            + "{'bucketId':3,'stepId':61,'type':'1','attitemList':[{'attitemId':302,'dataType':'0','itemValue':2}]}]}]},"
            + "{'id':52,'name':'P2','steps':[{'stepId':62,'name':'S2','bucketDto':[{'bucketId':2,'parentBucketId':[1],"
            + "'stepId':62,'type':'0','paramId':82,'entityName':'wtp_attrule','shiftTimeBucketSeq':'1','attitemList':[]}]}]}]}";

    private DynamicObject person;
    private DynamicObject attFile;

    @BeforeEach
    void seed() {
        Store.clear();
        person = save("hrpi_person", "name", "张三", "number", "P007", "gender", save("hbss_sex", "name", "男"));
        attFile = save("wtp_attfilebase", "number", "P007", "attperson", person, "org", save("bos_org", "name", "环球公司"),
                "atttag", save("wtp_atttag", "name", "停止考勤", "attendstatus", "0"));
        // Account plan entry 51 supplies the phase name used for phase 1 instead of P1; phase 52
        // has no entry and keeps P2.
        DynamicObject plan = row("wtp_accountplan");
        plan.getDynamicObjectCollection("entryentity").addNew().set("id", 51L);
        plan.getDynamicObjectCollection("entryentity").get(0).set("phasenamelang", "取卡");
        new HRBaseServiceHelper("wtp_accountplan").saveOne(plan);
        // Step 62 is stored, so S2 is captioned with the stored name, while step 61 is not and
        // keeps S1.
        save("wtp_accountsteps", "id", 62L, "name", "迟到判定");
        // The modify times become the flmedt fields of the step page, formatted as date and time.
        save("wtp_attrule", "id", 81L, "name", "取卡规则", "modifytime", date(2026, 11, 20));
        save("wtp_attrule", "id", 82L, "name", "迟到规则", "modifytime", date(2026, 11, 21));
        // The entity object's name is what the step page shows as totalrulename1.
        save("bos_entityobject", "number", "wtp_attrule", "name", "考勤规则");
    }

    @Test
    void stepsOfARecordShowThePhasesAndOnlyTheBucketsLeadingToIt() {
        // The detail is stored under person, own date and version v1, so steps("v1") finds it and
        // steps("v9") finds nothing.
        save("wtte_datajson", "personid", person.getPkValue(), "owndate", date(2026, 12, 1), "version", "v1",
                "datajson", PLAN.replace('\'', '"'));
        DynamicObject main = save("wtdtd_attrecordbasehis", "personid", person, "versionid", "v1", "attfileid", attFile.getPkValue());
        // The detail row for item 301 ties the record to the item that steps() asks for.
        save("wtdtd_attrecorddetailhis", "attmain", main, "owndate", date(2026, 12, 1),
                "attitemid", save("wtbd_attitem", "id", 301L, "name", "迟到时长", "number", "A0030"));
        AbstractFormView view = Host.open("wtte_viewcalculatestep", steps("v1"));

        List<AnchorItems> phases = ((AnchorControl) view.getControl("anchorcontrolap")).getItems();
        // Phase captions carry their 1-based position as a prefix, and step captions number phase
        // and step, e.g. "2.1".
        assertEquals(Arrays.asList("阶段1: 取卡", "阶段2: P2"), captions(phases));
        assertEquals(Arrays.asList("1.1 S1"), captions(phases.get(0).getItems()));
        assertEquals(Arrays.asList("2.1 迟到判定"), captions(phases.get(1).getItems()));
        assertEquals("张三", view.getModel().getValue("personname"));
        assertEquals("环球公司", view.getModel().getValue("company"));
        assertEquals("工作日", view.getModel().getValue("dateatt"));
        // The file's tag has attendstatus "0", which makes attstop visible.
        assertEquals(Boolean.TRUE, view.getVisibleStates().get("attstop"));
        // Each phase opens a step page and then a values page: bucket type '1' in phase 1 gets
        // wtte_attvalueraw and bucket type '0' in phase 2 gets wtte_timebucketraw.
        assertEquals(Arrays.asList("wtte_phasewithstep", "wtte_attvalueraw", "wtte_phasewithstep", "wtte_timebucketraw"),
                view.getShownForms().stream().map(FormShowParameter::getFormId).collect(Collectors.toList()));

        // the step with its rule; the rule opens from its name
        AbstractFormView step = view.getOpenedViews().get(0);
        assertEquals("阶段1: 取卡", step.getModel().getValue("phase"));
        assertEquals("取卡规则", ((Label) step.getControl("rulename1")).getText());
        assertEquals("考勤规则", step.getModel().getValue("totalrulename1"));
        assertEquals("2026-11-20 00:00:00", step.getModel().getValue("flmedt1"));
        step.click("rulename1");
        BillShowParameter rule = (BillShowParameter) step.getShownForms().get(0);
        assertEquals("wtp_attrule", rule.getFormId());
        // The rule link opens the bucket's paramId 81 in the bucket's entityName form.
        assertEquals(81L, rule.getPkId());

        // only bucket 1 leads to the record (bucket 3 doesn't); its value and its trim
        AbstractFormView values = view.getOpenedViews().get(1);
        // parentIds names bucket 2, whose parentBucketId lists bucket 1, and only bucket 1 gets a
        // row; bucket 3 is on no such chain.
        assertEquals(1, values.getModel().getEntryRowCount("entryentity"));
        // 3900 seconds is 1 h 5 min 0 s, written without padding as 1:5:0, followed by the day
        // value 0.125.
        assertEquals("时长:1:5:0\n天数:0.125", values.getModel().getValue("value", 0));
        AbstractFormView trim = values.getOpenedViews().get(0);
        // The trim's date range and its value of -5 are shown with the item's minute unit.
        assertEquals("日期范围：2026-12-01~2026-12-01  调整值：-5分钟", ((Label) trim.getControl("adjustdetail")).getText());

        // the trim opens the revision bill holding it
        DynamicObject bill = row("wtte_daydetailtrim");
        bill.getDynamicObjectCollection("entryentity").addNew().set("id", 701L);
        // The bill's entry id 701 matches the trim's revisionHisId, and clicking the trim opens
        // that bill by its own primary key.
        Object billId = ((DynamicObject) new HRBaseServiceHelper("wtte_daydetailtrim").saveOne(bill)).getPkValue();
        trim.click("adjustdetail");
        assertEquals(billId, ((BillShowParameter) trim.getShownForms().get(0)).getPkId());
    }

    @Test
    void stepsWithoutStoredDetailShowNothing() {
        AbstractFormView view = Host.open("wtte_viewcalculatestep", steps("v9"));
        // No stored detail matches v9, so no child form opens and the person name stays unset.
        assertTrue(view.getShownForms().isEmpty());
        assertNull(view.getModel().getValue("personname"));
    }

    @Test
    void countItemValueShowsTheCountAndEachBucketsTrimGetsItsPage() {
        String trim = "'unit':'time','attitemTrimJsonDtoList':[{'startDate':'2026-12-01','endDate':'2026-12-01','trimType':'trim','value':1,'revisionHisId':";
        Map<String, Object> params = new HashMap<>();
        // Buckets 3 and 4 each hold a count item (dataType '0') with one trim, pointing at
        // revision entries 701 and 702.
        params.put("data", JSON.parseArray(("[{'bucketId':3,'attitemList':[{'attitemId':302,'dataType':'0','itemValue':2.50," + trim + "701}]}]},"
                + "{'bucketId':4,'attitemList':[{'attitemId':303,'dataType':'0','itemValue':1," + trim + "702}]}]}]").replace('\'', '"')));
        AbstractFormView view = Host.open("wtte_attvalueraw", params);
        // A count is shown as its plain number, so 2.50 appears as 2.5 with the trailing zero
        // dropped.
        assertEquals("次数:2.5", view.getModel().getValue("value", 0));
        // One trim page opens per trim, in bucket order.
        assertEquals(List.of("701", "702"), view.getOpenedViews().stream()
                .map(v -> String.valueOf(v.getModel().getValue("revisionentryid"))).collect(Collectors.toList()));
    }

    @Test
    void timeBucketsSortByStartHideLaterColumnsOnceAndOpenTheirShift() {
        save("wtbd_attitem", "id", 301L, "name", "迟到时长");
        Object shift = save("wtbd_shift", "name", "早班").getPkValue();
        Map<String, Object> params = new HashMap<>();
        // Both buckets use the same shift. The one with seq '2' and no start date comes first in
        // the data, and the one with seq '1' and a start date comes second.
        params.put("data", JSON.parseArray(("[{'shiftId':" + shift + ",'shiftTimeBucketSeq':'2','attitemList':[]},{'shiftId':" + shift
                + ",'startDate':'2026-12-01 09:05:00','shiftTimeBucketSeq':'1','attitemList':[{'attitemId':301,'number':'A0030',"
                + "'seconds':300,'day':0.01}]}]").replace('\'', '"')));
        AbstractFormView view = Host.open("wtte_timebucketraw", params);

        // Row 0 ends up as the seq '1' bucket with a start date, although it is second in the
        // data, and its seq is read back as the long 1.
        assertEquals(1L, view.getModel().getValue("shifttimebucketseq", 0));
        // 300 seconds renders as 0:5:0 and the item name comes from stored item 301; each item
        // ends with a full-width semicolon and a newline.
        assertEquals("编码：A0030,项目名称：迟到时长,时长：0:5:0,天数：0.01；\n", view.getModel().getValue("atttiem", 0));
        // Reads the saved grid configuration of the entry grid to see which columns the page hid.
        List<Boolean> hidden = new kd.bos.userconfig.GridConfigDAO().getGridConfig("wtte_timebucketraw", "entryentity").stream()
                .map(kd.bos.entity.operate.GridConfigurationRow::isHide).collect(Collectors.toList());
        assertEquals(Arrays.asList(false, true), Arrays.asList(hidden.get(8), hidden.get(9)));
        ((kd.bos.form.control.EntryGrid) view.getControl("entryentity")).hyperLinkClick("shiftid", 1);
        assertEquals(shift, ((BillShowParameter) view.getShownForms().get(0)).getPkId());
    }

    @Test
    void quotaStepsFallBackToTheDeductionChainAndShowEveryRuleAndValue() {
        DynamicObject type = save("wtp_qttype", "name", "年假");
        // sourceattitemids "12," points the detail at bucket 12 of the stored quota plan, and
        // version q1 matches that plan.
        DynamicObject detail = save("wtte_quotadetail", "sourceattitemids", "12,", "attfileid", attFile, "qttypeid", type,
                "attitemvid", save("wtbd_attitem", "name", "年假额度", "number", "Q001"), "gentime", date(2026, 1, 1),
                "version", "q1", "periodnum", 1);
        String plan = "{'phaseList':[{'name':'生成','steps':[{'stepId':63,'name':'生成额度','bucketDto':[{'bucketId':12,'stepId':63,"
                + "'quotaRuleJsonDtoList':[{'paramId':81,'entityName':'wtp_attrule'},{'paramId':82,'entityName':'wtp_attrule'}],"
                + "'quotaAttitemList':[{'attitemId':401,'itemValue':2.5,'useStartDate':'2026-01-01','useEndDate':'2026-12-31'}]}]}]}]}";
        // The stored quota JSON has qttypeid and periodnum 0, unlike the detail's type and period
        // 1, yet the view still finds it.
        save("wtte_quotadatajson", "personid", person.getPkValue(), "qttypeid", 0L, "periodnum", 0L, "version", "q1",
                "attfileid", attFile, "datajson", plan.replace('\'', '"'));
        Map<String, Object> params = new HashMap<>();
        params.put("id", detail.getPkValue());
        params.put("type", "LB-008");
        AbstractFormView view = Host.open("wtte_quocalculatestep", params);

        assertEquals(Arrays.asList("阶段1: 生成"), captions(((AnchorControl) view.getControl("anchorcontrolap")).getItems()));
        // The item name shown comes from the detail's attitemvid.
        assertEquals("年假额度", view.getModel().getDataEntity().getString("ittemname"));
        // both rules of the bucket
        AbstractFormView step = view.getOpenedViews().get(0);
        assertEquals("取卡规则", ((Label) step.getControl("rulename1")).getText());
        // Each entry of quotaRuleJsonDtoList gets its own numbered rule label, here rules 81 and
        // 82.
        assertEquals("迟到规则", ((Label) step.getControl("rulename2")).getText());
        // the quota value with its use dates; the carry-over page gives the day after the use end
        AbstractFormView values = view.getOpenedViews().get(1);
        assertEquals("wtte_quotaattvalueraw", values.getFormNumber());
        // The quota value 2.5 is shown with six decimal places.
        assertEquals("2.500000", values.getModel().getValue("value", 0));
        assertEquals("2026-01-01", values.getModel().getValue("usestartdate", 0));
        Map<String, Object> carry = new HashMap<>(values.getFormShowParameter().getCustomParams());
        // The carry-over page is opened with a copy of the values page's custom parameters.
        AbstractFormView carried = Host.open("wtte_quotaattvaluecarry", carry);
        // A use end of 2026-12-31 plus one day gives 2027-01-01.
        assertEquals(date(2027, 1, 1), carried.getModel().getValue("useenddate", 0));
    }

    private Map<String, Object> steps(String version) {
        Map<String, Object> params = new HashMap<>();
        // Parent bucket 2 and item 301 match the stored plan and the detail row seeded in the
        // first test.
        params.put("parentIds", Arrays.asList("2"));
        params.put("personid", person.getPkValue());
        params.put("attitemid", 301L);
        params.put("owndate", date(2026, 12, 1));
        params.put("versionid", version);
        return params;
    }

    private static List<String> captions(List<AnchorItems> items) {
        return items.stream().map(AnchorItems::getCaption).collect(Collectors.toList());
    }

    private static Date date(int year, int month, int day) {
        // Deprecated Date constructor: the year is offset from 1900 and the month is 0-based,
        // giving local midnight.
        return new Date(year - 1900, month - 1, day);
    }
}
