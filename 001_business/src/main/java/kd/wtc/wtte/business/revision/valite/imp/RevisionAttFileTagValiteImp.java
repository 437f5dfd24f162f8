/*
 * Rejects revision rows whose end date reaches the stop-attendance date of their attendance file.
 * Versions whose tag has the stop status are queried once for all file boids, and each version's
 * start date is taken as the stop date.
 */
package kd.wtc.wtte.business.revision.valite.imp;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.business.revision.valite.IRevisionValite;
import kd.wtc.wtte.common.vo.revision.RevisionValiteReq;

/**
 * 档案停止考勤之后的日期不可修订：档案考勤标签为停止考勤的版本，其开始日期即停止考勤日期
 */
@SingletonBean
public class RevisionAttFileTagValiteImp<T extends RevisionValiteReq> implements IRevisionValite<T> {

    @Override
    public boolean valite(List<String> errorMsg, T object) {
        List<DynamicObject> revisionVoList = object.getRevisionVoList();
        if (CollectionUtils.isEmpty(revisionVoList)) {
            return true;
        }
        Set<Long> fileBoIds = revisionVoList.stream().map(ob -> ob.getLong("attfilebase.boid")).collect(Collectors.toSet());
        AttFileQueryParam queryParam = new AttFileQueryParam();
        // Permission checks are off, so stop versions are found whatever the user's file
        // permissions are.
        queryParam.setAuthCheck(false);
        queryParam.setSetBoIds(fileBoIds);
        queryParam.setqFilter(new QFilter("atttag.attendstatus", "=", AttStatusEnum.ATT_STOP.getCode()));
        queryParam.setProperties("boid,startdate");
        List<DynamicObject> stopVersions = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        boolean isValite = true;
        for (DynamicObject dynamicObject : revisionVoList) {
            long fileBoId = dynamicObject.getLong("attfilebase.boid");
            Date endDate = dynamicObject.getDate("enddate");
            // Rows without an end date pass.
            if (endDate == null) {
                continue;
            }
            for (DynamicObject stopVersion : stopVersions) {
                Date stopDate = stopVersion.getDate("startdate");
                // The comparison includes the stop day itself: with a stop date on day 10, a row
                // ending on day 10 or later fails and a row ending on day 9 passes. The row's
                // start date is not checked.
                if (stopVersion.getLong("boid") == fileBoId && stopDate != null && endDate.compareTo(stopDate) >= 0) {
                    String err = RevisionKDStringHelper.stopAttTag(HRDateTimeUtils.format(stopDate, "yyyy-MM-dd"));
                    dynamicObject.set("failreason", err);
                    errorMsg.add(err);
                    isValite = false;
                    // The first matching stop version ends the search, so each row adds at most
                    // one error.
                    break;
                }
            }
        }
        return isValite;
    }
}
