// Stand-in for the wtbs app's evaluation service: the duty shifts of persons from the roster rows (wts_roster:
// attperson, rosterdate, dateattribute and datetype references) in the store.
package kd.wtc.wtbs.business.web.evaluation;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import standin.Store;

public class EvaluationServiceHelper {

    public static DutyShiftResponse getDutyShifts(List<Long> personIds, Date start, Date end) {
        DutyShiftResponse response = new DutyShiftResponse();
        QFilter filter = new QFilter("attperson.id", "in", personIds).and(new QFilter("rosterdate", ">=", start))
                .and(new QFilter("rosterdate", "<=", end));
        for (DynamicObject roster : Store.query("wts_roster", filter)) {
            response.put(roster.getLong("attperson.id"), roster.getDate("rosterdate"),
                    new DutyShift(roster.getString("dateattribute.name"), roster.getString("datetype.name")));
        }
        return response;
    }
}
