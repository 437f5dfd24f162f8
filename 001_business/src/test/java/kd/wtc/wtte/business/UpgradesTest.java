/*
 * Runs two upgrade services through Host.runUpgrade and checks the rows they rewrite. The first
 * caps maxhisversion in the JSON data of record parameters. The second fills task details from
 * attendance state info and current file versions. Helpers create a parameter console for a form
 * id and a parameter row under it holding the given JSON.
 */
package kd.wtc.wtte.business;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import standin.Host;
import standin.Store;

/** Upgrade services run as the host runs them. */
class UpgradesTest {

    private final HRBaseServiceHelper params = new HRBaseServiceHelper("bas_sysparameter");

    @BeforeEach
    void clean() {
        Store.clear();
        Host.login(1L, 1L);
    }

    /**
     * Saves an enabled console for one form id, which parameter rows point at through paramid.
     */
    private DynamicObject console(String formId) {
        HRBaseServiceHelper consoles = new HRBaseServiceHelper("bas_sysparaconsole");
        DynamicObject console = consoles.generateEmptyDynamicObject();
        console.set("formid", formId);
        console.set("enabled", "1");
        consoles.saveOne(console);
        return console;
    }

    /**
     * Returns the parameter id so each row can be reloaded after the upgrade.
     */
    private long param(DynamicObject console, String data) {
        DynamicObject param = params.generateEmptyDynamicObject();
        param.set("paramid", console.getPkValue());
        param.set("orgid", 1L);
        param.set("viewtypeid", "26");
        param.set("data", data);
        return (Long) ((DynamicObject) params.saveOne(param)).getPkValue();
    }

    @Test
    void sysParamUpgradeCapsKeptVersionsAtFiveOnlyForRecordParams() {
        DynamicObject record = console("wtte_attrecordparam");
        // 9 is above the cap and becomes 5, with the rest of the JSON and its key order unchanged.
        // 3 stays, a row without the key is left as is, and a row of another form keeps 8.
        long high = param(record, "{\"maxhisversion\":9,\"checkboxfield\":true}");
        long low = param(record, "{\"maxhisversion\":3}");
        long none = param(record, "{\"checkboxfield\":false}");
        long other = param(console("wtte_otherparam"), "{\"maxhisversion\":8}");

        assertEquals(true, Host.runUpgrade("AttRecordSysParamUpgrade"));

        assertEquals("{\"maxhisversion\":5,\"checkboxfield\":true}", params.loadDynamicObject(high).getString("data"));
        assertEquals("{\"maxhisversion\":3}", params.loadDynamicObject(low).getString("data"));
        assertEquals("{\"checkboxfield\":false}", params.loadDynamicObject(none).getString("data"));
        assertEquals("{\"maxhisversion\":8}", params.loadDynamicObject(other).getString("data"));
    }

    @Test
    void taskDetailUpgradeCopiesStateAndCurrentFileDatesOnce() {
        Date day1 = new Date(1_000_000_000_000L);
        Date day2 = new Date(1_100_000_000_000L);
        // State info for bo 11 supplies accountto, lockto and allowreaccounttime, while the
        // current version of bo 11 supplies the start and end dates.
        save("wtp_attstateinfo", "fileboid", 11L, "accountto", day1, "lockto", day2, "allowreaccounttime", day1);
        save("wtp_attfilebase", "boid", 11L, "startdate", day1, "enddate", day2, "iscurrentversion", "1");
        // Bo 12 has only a non-current version, so its detail gets no file start date.
        save("wtp_attfilebase", "boid", 12L, "startdate", day1, "enddate", day2, "iscurrentversion", "0");
        HRBaseServiceHelper details = new HRBaseServiceHelper("wtte_tietaskdetail");
        Object d1 = save("wtte_tietaskdetail", "attfileboid", 11L).getPkValue();
        Object d2 = save("wtte_tietaskdetail", "attfileboid", 12L).getPkValue();

        assertEquals(true, Host.runUpgrade("TieTaskDetailUpgradeImpl"));

        DynamicObject one = details.loadDynamicObject(d1);
        assertEquals(day1, one.getDate("accountto"));
        assertEquals(day2, one.getDate("lockto"));
        assertEquals(day1, one.getDate("attfilestartdate"));
        assertEquals(day2, one.getDate("attfileenddate"));
        assertEquals(day1, one.getDate("allowreaccounttime"));
        assertNull(details.loadDynamicObject(d2).getDate("attfilestartdate"));

        // a detail already upgraded stops any further run
        Object d3 = save("wtte_tietaskdetail", "attfileboid", 11L).getPkValue();
        // This run leaves d3 without even the accountto that state info for bo 11 could give it.
        Host.runUpgrade("TieTaskDetailUpgradeImpl");
        assertNull(details.loadDynamicObject(d3).getDate("accountto"));
    }
}
