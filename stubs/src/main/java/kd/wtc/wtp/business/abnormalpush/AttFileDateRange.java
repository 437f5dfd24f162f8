// Stand-in for a date-range plug-in the wtp app ships for abnormal push rules: every day the attendance file is
// effective (its startdate to enddate).
package kd.wtc.wtp.business.abnormalpush;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class AttFileDateRange implements IAbnormalPushDateRange {

    @Override
    public List<String> getDateRange(DynamicObject attFile, DynamicObject rule) {
        List<String> days = new ArrayList<>();
        Date start = attFile == null ? null : attFile.getDate("startdate");
        Date end = attFile == null ? null : attFile.getDate("enddate");
        if (start == null || end == null) {
            return days;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(start);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        while (!day.getTime().after(end)) {
            days.add(format.format(day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }
}
