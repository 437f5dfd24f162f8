// Stand-in for the wtbs app's duty shifts answer: shifts by person and day.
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

    public Optional<DutyShift> getDutyShift(Long personId, Date day) {
        return Optional.ofNullable(day == null ? null : shifts.get(personId + "@" + day.getTime()));
    }
}
