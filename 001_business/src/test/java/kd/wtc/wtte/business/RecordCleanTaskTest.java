/*
 * Runs RecordCleanTask over attendance record versions, their details and period totals, all
 * seeded through the helpers below, and checks what survives. The params row sets the two
 * switches, a kept version count of two and a retention of one month. record saves a main row with
 * one detail, and total saves a total for period 500. Each saved row gets a strictly later
 * createtime from clock, so a later call always makes the newer version.
 */
package kd.wtc.wtte.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** The record cleaning task keeps the newest versions and logs its run. */
class RecordCleanTaskTest {

    private final HRBaseServiceHelper records = new HRBaseServiceHelper("wtdtd_attrecordbasehis");
    private final HRBaseServiceHelper details = new HRBaseServiceHelper("wtdtd_attrecorddetailhis");
    private final HRBaseServiceHelper totals = new HRBaseServiceHelper("wtctd_atttotalbasehis");
    private final HRBaseServiceHelper logs = new HRBaseServiceHelper("wtte_recordcleanlog");
    /**
     * Seconds counter for createtime. It starts at zero for each test instance, so the first row
     * is stamped one second after the epoch.
     */
    private long clock;

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    private static Date daysAgo(int days) {
        return Date.from(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * As the three tests show, checkboxfield turns record cleaning on and checkboxfield1 turns
     * total cleaning on. maxhisversion 2 keeps the two newest versions, and hisretentionmonth 1
     * drops records as old as the one 90 days back.
     */
    private void params(boolean saveRecord, boolean saveTotal) {
        HRBaseServiceHelper consoles = new HRBaseServiceHelper("bas_sysparaconsole");
        DynamicObject console = consoles.generateEmptyDynamicObject();
        console.set("formid", "wtte_attrecordparam");
        console.set("enabled", "1");
        consoles.saveOne(console);
        HRBaseServiceHelper params = new HRBaseServiceHelper("bas_sysparameter");
        DynamicObject param = params.generateEmptyDynamicObject();
        param.set("paramid", console);
        param.set("orgid", 1L);
        param.set("data", "{\"checkboxfield\":" + saveRecord + ",\"checkboxfield1\":" + saveTotal
                + ",\"maxhisversion\":2,\"hisretentionmonth\":1}");
        params.saveOne(param);
    }

    /**
     * Saves a main record and one detail pointing at it on the same day. It returns the main id so
     * tests can check which versions remain.
     */
    private long record(long attFile, Date ownDate) {
        DynamicObject row = records.generateEmptyDynamicObject();
        row.set("attfileid", attFile);
        row.set("owndate", ownDate);
        row.set("createtime", new Date(++clock * 1000));
        DynamicObject main = (DynamicObject) records.saveOne(row);
        long id = (Long) main.getPkValue();
        DynamicObject detail = details.generateEmptyDynamicObject();
        detail.set("attmain", main);
        detail.set("owndate", ownDate);
        details.saveOne(detail);
        return id;
    }

    private long total(long period) {
        DynamicObject row = totals.generateEmptyDynamicObject();
        row.set("attfileid", 1L);
        row.set("attperattperiodid", period);
        // daysAgo(-20) is twenty days ahead, so the period runs from five days ago into the
        // future. Only the version count then explains why the first of three totals is dropped.
        row.set("perperiodbegindate", daysAgo(5));
        row.set("perperiodenddate", daysAgo(-20));
        row.set("createtime", new Date(++clock * 1000));
        return (Long) ((DynamicObject) totals.saveOne(row)).getPkValue();
    }

    private static List<Object> ids(HRBaseServiceHelper helper) {
        return Arrays.stream(helper.query("id", new QFilter[0])).map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void versionsBeyondTheKeptCountAndOldRecordsAreDeletedAndTheRunLogged() {
        params(true, true);
        Date day = daysAgo(3);
        // File 1 has four versions on one day, and with two kept, v1 and v2 go. File 2's single
        // version stays, and file 3's record from 90 days back goes by age.
        record(1L, day);
        record(1L, day);
        long v3 = record(1L, day);
        long v4 = record(1L, day);
        long other = record(2L, day);
        long old = record(3L, daysAgo(90));
        total(500L);
        long t2 = total(500L);
        long t3 = total(500L);

        Host.runTask("RecordCleanTask", Collections.emptyMap());

        assertEquals(Arrays.asList(v3, v4, other), ids(records));
        // Details must follow their mains, so only those of v3, v4 and other remain.
        List<Object> kept = Arrays.stream(details.query("attmain", new QFilter[0])).map(d -> d.get("attmain.id")).collect(Collectors.toList());
        assertEquals(Arrays.asList(v3, v4, other), kept);
        // old details go through their shortened physical table t_wtdtd_attrecorddehis
        assertEquals(0, details.query("id", new QFilter[]{new QFilter("attmain", "=", old)}).length);
        assertEquals(Arrays.asList(t2, t3), ids(totals));
        DynamicObject[] log = logs.query("maxhisversion", new QFilter[0]);
        assertEquals(1, log.length);
        // A single log row for the run records the kept version count that was in force.
        assertEquals(2, log[0].getInt("maxhisversion"));
    }

    @Test
    void nothingIsCleanedWhenNeitherKindIsKept() {
        // With both switches off, the three versions of one day must all stay and no log row is
        // written.
        params(false, false);
        record(1L, daysAgo(3));
        record(1L, daysAgo(3));
        record(1L, daysAgo(3));

        Host.runTask("RecordCleanTask", Collections.emptyMap());

        assertEquals(3, ids(records).size());
        assertTrue(ids(logs).isEmpty());
    }

    @Test
    void onlyRecordsAreCleanedWhenOnlyTheRecordSwitchIsOn() {
        // Records only: the four versions shrink to the two newest while all three totals stay.
        params(true, false);
        Date day = daysAgo(3);
        record(1L, day);
        record(1L, day);
        long v3 = record(1L, day);
        long v4 = record(1L, day);
        long t1 = total(500L);
        long t2 = total(500L);
        long t3 = total(500L);

        Host.runTask("RecordCleanTask", Collections.emptyMap());

        assertEquals(Arrays.asList(v3, v4), ids(records));
        assertEquals(Arrays.asList(t1, t2, t3), ids(totals));
    }
}
