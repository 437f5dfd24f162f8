// Stand-in for the wtbs app's duty shifts answer: shifts by person (or file) and day, and the shifts' versions by id.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

public class DutyShiftResponse {

    private final Map<String, DutyShift> shifts = new HashMap<>();

    public void put(Long personId, Date day, DutyShift shift) {
        shifts.put(personId + "@" + day.getTime(), shift);
    }

    private final Map<Long, Shift> shiftHis = new HashMap<>();

    public void putShift(Long shiftVid, Shift shift) {
        shiftHis.put(shiftVid, shift);
    }

    public Optional<Shift> getShiftHisData(Long shiftVid) {
        return Optional.ofNullable(shiftHis.get(shiftVid));
    }

    public Optional<DutyShift> getDutyShift(Long personId, Date day) {
        return Optional.ofNullable(day == null ? null : shifts.get(personId + "@" + day.getTime()));
    }
}
