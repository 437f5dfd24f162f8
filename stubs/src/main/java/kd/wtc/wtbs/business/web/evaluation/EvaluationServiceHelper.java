// Stand-in for the wtbs app's evaluation service: the duty shifts of persons from the roster rows (wts_roster:
// attperson or attfile, rosterdate, dateattribute and datetype references, shift, rostertype) in the store.
package kd.wtc.wtbs.business.web.evaluation;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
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

    /** The duty shifts of files (roster rows by attfile.boid), with the shift versions (wtbd_shift rows) they name. */
    public static DutyShiftResponse getDutyShiftsByAttFileBoId(List<Long> attFileBoIds, Date start, Date end) {
        DutyShiftResponse response = new DutyShiftResponse();
        QFilter filter = new QFilter("attfile.boid", "in", attFileBoIds).and(new QFilter("rosterdate", ">=", start))
                .and(new QFilter("rosterdate", "<=", end));
        for (DynamicObject roster : Store.query("wts_roster", filter)) {
            DynamicObject shift = roster.getDynamicObject("shift");
            long shiftVid = shift == null ? 0L : shift.getLong("id");
            long shiftBoId = shift == null ? 0L : (shift.getLong("boid") == 0L ? shiftVid : shift.getLong("boid"));
            response.put(roster.getLong("attfile.boid"), roster.getDate("rosterdate"),
                    new DutyShift(roster.getString("dateattribute.name"), roster.getString("datetype.name"),
                            roster.getDate("rosterdate"), shiftBoId, shiftVid, roster.getString("rostertype")));
            if (shift != null) {
                response.putShift(shiftVid, new Shift(shiftVid, shift.getLong("takecardrule.id")));
            }
        }
        return response;
    }
}
