/*
 * Checks ReportListHelper's SQL paths against each other on the same seeded details. One check
 * sums each item over the record ids through an in-list and through a temporary table. The other
 * groups record ids by SQL, or by ORM when a filter reaches through attmain. Each test reseeds two
 * items and five details across four records.
 */
package kd.wtc.wtte.business.attreport;

import static standin.Seed.save;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.RowMeta;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import standin.Store;

/** The report helper's SQL paths (in-list, temporary table, grouping) against its ORM path, on the same details. */
class ReportListHelperTest {

    static {
        // three or more record ids go through a temporary table (read once, when the helper is made)
        System.setProperty("kd.wtc.wtte.attreport.tempTableThreshold", "3");
    }

    /**
     * The static block has already set the threshold when this field is initialised.
     */
    private final ReportListHelper helper = ReportListHelper.getInstance();

    @BeforeEach
    void seed() {
        Store.clear();
        for (long item : new long[]{1001, 1002}) {
            save("wtbd_attitem", "id", item);
        }
        // Record 1 has 15 for item 1001 and 8 for 1002, and record 2 has 0 for 1001. Record 3 has
        // 7.5 for 1002, and record 4 has 30 for 1001.
        Object[][] details = {{1L, 1001L, "15"}, {1L, 1002L, "8"}, {2L, 1001L, "0"}, {3L, 1002L, "7.5"}, {4L, 1001L, "30"}};
        for (Object[] d : details) {
            save("wtdtd_attrecordbase", "id", d[0]);
            save("wtdtd_attrecorddetail", "attmain", Store.load("wtdtd_attrecordbase", d[0]),
                    "attitemid", Store.load("wtbd_attitem", d[1]), "valuelong", new BigDecimal((String) d[2]));
        }
    }

    /**
     * Sums items 1001 and 1002 over the given record ids and maps them onto a row meta of seq plus
     * the two item columns; seq has no sum and comes back null. Trailing zeros are stripped
     * because BigDecimal.equals compares scale, so 15.00 would not equal 15.
     */
    private Object[] sums(Long... mids) {
        Set<String> items = new LinkedHashSet<>(Arrays.asList("1001_", "1002_"));
        QFilter[] filters = {new QFilter("attitemid", "in", Arrays.asList(1001L, 1002L))};
        try (DataSet sums = helper.queryDataSetSingleTable("wtdtd_attrecorddetail", helper.sumAttItemSqlDB(items),
                filters, new LinkedHashSet<>(Arrays.asList(mids)))) {
            RowMeta shown = new RowMeta(new Field[]{new Field("seq"), new Field("1001_"), new Field("1002_")});
            Object[] row = helper.convertSumRow(shown, sums);
            return new Object[]{row[0], ((BigDecimal) row[1]).stripTrailingZeros(), ((BigDecimal) row[2]).stripTrailingZeros()};
        }
    }

    @Test
    void itemSumsOfTheRecordsAreTheSameByInListAndByTemporaryTable() {
        // Two ids stay under the threshold and give 15 for 1001 and 8 for 1002. Four ids use the
        // temporary table: 15 + 0 + 30 = 45 and 8 + 7.5 = 15.5.
        assertArrayEquals(new Object[]{null, new BigDecimal("15"), new BigDecimal("8")}, sums(1L, 2L));
        assertArrayEquals(new Object[]{null, new BigDecimal("45"), new BigDecimal("15.5")}, sums(1L, 2L, 3L, 4L));
    }

    private static List<Long> ids(DataSet rows) {
        List<Long> out = new ArrayList<>();
        rows.forEach(r -> out.add(r.getLong(0)));
        return out;
    }

    @Test
    void batchIdsAreGroupedBySqlOrByOrmWhenAFilterCrossesAReference() {
        // Record 2's only value is 0, so it drops out, and the distinct mains come back descending
        // as 4, 3, 1.
        QFilter positive = new QFilter("valuelong", ">", BigDecimal.ZERO);
        assertEquals(Arrays.asList(4L, 3L, 1L), ids(helper.batchDataSet("wtdtd_attrecorddetail",
                new QFilter[]{positive}, "attmain", "attmain desc")));
        // attmain.id reaches through the reference, which the test name ties to the ORM path. With
        // record 1 excluded, 3 and 4 remain in ascending order.
        QFilter crossing = new QFilter("attmain.id", ">", 1L);
        assertEquals(Arrays.asList(3L, 4L), ids(helper.batchDataSet("wtdtd_attrecorddetail",
                new QFilter[]{new QFilter("valuelong", ">", BigDecimal.ZERO), crossing}, "attmain", "attmain")));
        // A null filter in the array is refused with a KDBizException.
        assertThrows(KDBizException.class, () -> helper.batchDataSet("wtdtd_attrecorddetail", new QFilter[]{null}, "attmain", "attmain"));
    }
}
