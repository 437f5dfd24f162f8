/*
 * Calls two wtte services by name through Host.invokeService, as other apps do, over rows saved in
 * the store. One joins attendance item names by their numbers; the other finds the count-message
 * records of one person between two dates. The name lookup is also called directly, to cover a
 * number with no item.
 */
package kd.wtc.wtte.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.business.pairtime.PairTimeDetailHelper;
import standin.Host;
import standin.Store;

/** The public calls other apps make by service name, over the store. */
class PublicCallsTest {

    @BeforeEach
    void clean() {
        Store.clear();
    }

    /**
     * Start of the given day in the system zone, so saved dates and asked dates compare equal.
     */
    private static Date day(String text) {
        return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void attendanceItemNamesAreJoinedAndNoneGivesEmpty() {
        HRBaseServiceHelper items = new HRBaseServiceHelper("wtbd_attitem");
        for (String[] item : new String[][]{{"A0010", "出勤时长"}, {"A0020", "迟到时长"}, {"A0030", "早退时长"}}) {
            DynamicObject row = items.generateEmptyDynamicObject();
            row.set("number", item[0]);
            row.set("name", item[1]);
            items.saveOne(row);
        }
        // Asked for A0030 then A0010, the names come back joined by a comma in A0010, A0030 order,
        // and A0020 is left out.
        assertEquals("出勤时长,早退时长", Host.invokeService("wtte", "PairTimeDetailHelper", "getAttProjectName",
                (Object) new String[]{"A0030", "A0010"}));
        // An unknown number yields the empty string rather than null.
        assertEquals("", PairTimeDetailHelper.getAttProjectName(new String[]{"X9"}));
    }

    @Test
    @SuppressWarnings("unchecked")
    void countMessagesOfOnePersonWithinTheDatesInDateOrder() {
        HRBaseServiceHelper records = new HRBaseServiceHelper("wtte_countmsgrecord");
        // Person 7 has rows on both bounds, one a day before and one a day after, while person 8
        // lies inside the range. Only 2026-12-01 and 2026-12-31 may come back, so both bounds are
        // inclusive. They return in date order even though they were saved the other way round.
        Object[][] data = {{7L, "2026-12-31"}, {7L, "2026-12-01"}, {8L, "2026-12-10"}, {7L, "2026-11-30"}, {7L, "2027-01-01"}};
        for (Object[] d : data) {
            DynamicObject row = records.generateEmptyDynamicObject();
            row.set("attperson", d[0]);
            row.set("assigndate", day((String) d[1]));
            records.saveOne(row);
        }
        List<DynamicObject> rows = (List<DynamicObject>) Host.invokeService("wtte", "CountMsgRecordService",
                "queryCountMsgRecordId", 7L, day("2026-12-01"), day("2026-12-31"));
        List<Date> found = rows.stream().map(r -> r.getDate("assigndate")).collect(Collectors.toList());
        assertEquals(Arrays.asList(day("2026-12-01"), day("2026-12-31")), found);
    }
}
