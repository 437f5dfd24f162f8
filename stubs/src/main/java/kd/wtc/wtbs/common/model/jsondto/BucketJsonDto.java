// Stand-in for the wtbs app's bucket (time bucket or item values) of a step in the JSON of a calculation detail.
package kd.wtc.wtbs.common.model.jsondto;

import java.util.Date;
import java.util.List;

public class BucketJsonDto {

    private Long bucketId;
    private List<Long> parentBucketId;
    private Long stepId;
    private Long stepEntryId;
    private String type;
    private Long paramId;
    private String entityName;
    private String dateAttribute;
    private DateAttributeEntry dateAttributeEntry;
    private Long dateType;
    private List<AttitemJsonDto> attitemList;
    private Long shiftId;
    private Date shiftDate;
    private Date startDate;
    private String startTimePointSource;
    private Date endDate;
    private String endTimePointSource;
    private String shiftTimeBucketSeq;
    private String shiftSessionType;
    private String punchCardTag;
    private String attendanceBillTag;
    private List<String> attendanceStatus;
    private String shiftTimeProp;
    private List<String> timeBucketLabelList;
    private String absenceBillState;
    private String travelBillState;

    public Long getBucketId() {
        return bucketId;
    }

    public void setBucketId(Long bucketId) {
        this.bucketId = bucketId;
    }

    public List<Long> getParentBucketId() {
        return parentBucketId;
    }

    public void setParentBucketId(List<Long> parentBucketId) {
        this.parentBucketId = parentBucketId;
    }

    public Long getStepId() {
        return stepId;
    }

    public void setStepId(Long stepId) {
        this.stepId = stepId;
    }

    public Long getStepEntryId() {
        return stepEntryId;
    }

    public void setStepEntryId(Long stepEntryId) {
        this.stepEntryId = stepEntryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Long getParamId() {
        return paramId;
    }

    public void setParamId(Long paramId) {
        this.paramId = paramId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getDateAttribute() {
        return dateAttribute;
    }

    public void setDateAttribute(String dateAttribute) {
        this.dateAttribute = dateAttribute;
    }

    public DateAttributeEntry getDateAttributeEntry() {
        return dateAttributeEntry;
    }

    public void setDateAttributeEntry(DateAttributeEntry dateAttributeEntry) {
        this.dateAttributeEntry = dateAttributeEntry;
    }

    public Long getDateType() {
        return dateType;
    }

    public void setDateType(Long dateType) {
        this.dateType = dateType;
    }

    public List<AttitemJsonDto> getAttitemList() {
        return attitemList;
    }

    public void setAttitemList(List<AttitemJsonDto> attitemList) {
        this.attitemList = attitemList;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }

    public Date getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(Date shiftDate) {
        this.shiftDate = shiftDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getStartTimePointSource() {
        return startTimePointSource;
    }

    public void setStartTimePointSource(String startTimePointSource) {
        this.startTimePointSource = startTimePointSource;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getEndTimePointSource() {
        return endTimePointSource;
    }

    public void setEndTimePointSource(String endTimePointSource) {
        this.endTimePointSource = endTimePointSource;
    }

    public String getShiftTimeBucketSeq() {
        return shiftTimeBucketSeq;
    }

    public void setShiftTimeBucketSeq(String shiftTimeBucketSeq) {
        this.shiftTimeBucketSeq = shiftTimeBucketSeq;
    }

    public String getShiftSessionType() {
        return shiftSessionType;
    }

    public void setShiftSessionType(String shiftSessionType) {
        this.shiftSessionType = shiftSessionType;
    }

    public String getPunchCardTag() {
        return punchCardTag;
    }

    public void setPunchCardTag(String punchCardTag) {
        this.punchCardTag = punchCardTag;
    }

    public String getAttendanceBillTag() {
        return attendanceBillTag;
    }

    public void setAttendanceBillTag(String attendanceBillTag) {
        this.attendanceBillTag = attendanceBillTag;
    }

    public List<String> getAttendanceStatus() {
        return attendanceStatus;
    }

    public void setAttendanceStatus(List<String> attendanceStatus) {
        this.attendanceStatus = attendanceStatus;
    }

    public String getShiftTimeProp() {
        return shiftTimeProp;
    }

    public void setShiftTimeProp(String shiftTimeProp) {
        this.shiftTimeProp = shiftTimeProp;
    }

    public List<String> getTimeBucketLabelList() {
        return timeBucketLabelList;
    }

    public void setTimeBucketLabelList(List<String> timeBucketLabelList) {
        this.timeBucketLabelList = timeBucketLabelList;
    }

    public String getAbsenceBillState() {
        return absenceBillState;
    }

    public void setAbsenceBillState(String absenceBillState) {
        this.absenceBillState = absenceBillState;
    }

    public String getTravelBillState() {
        return travelBillState;
    }

    public void setTravelBillState(String travelBillState) {
        this.travelBillState = travelBillState;
    }
}
