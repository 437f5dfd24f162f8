// Stand-in for the wtbs app's attendance file query service: versions of wtp_attfilebase in the store.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import standin.Store;

public class AttFileQueryServiceImpl implements IAttFileQueryService {

    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** File versions by bo id, excluded bo ids, admin organisation, usable status, attendance status, current version and an extra filter. */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getBoDelSetIds() != null) {
            filters.add(new QFilter("boid", "not in", param.getBoDelSetIds()));
        }
        if (param.getAffiliateAdminOrgSetIds() != null) {
            filters.add(new QFilter("affiliateadminorg", "in", param.getAffiliateAdminOrgSetIds()));
        }
        if (param.getUsableStatus() != null) {
            filters.add(new QFilter("usablestatus", "in", param.getUsableStatus()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("atttag.attendstatus", "=", param.getAttStatus()));
        }
        if (Boolean.TRUE.equals(param.getBeCurrent())) {
            filters.add(new QFilter("iscurrentversion", "=", Boolean.TRUE));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("bsed", "<=", param.getEndDate()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("bsled", ">=", param.getStartDate()));
        }
        if (param.getAttPersonId() != null) {
            filters.add(new QFilter("attperson.id", "=", param.getAttPersonId()));
        }
        if (param.getOrgSetIds() != null) {
            filters.add(new QFilter("org.id", "in", param.getOrgSetIds()));
        }
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        return Store.query("wtp_attfilebase", filters.toArray(new QFilter[0]));
    }

    /** As queryAttFiles: the stand-in's user may see every file. */
    public List<DynamicObject> queryAttFilesByCustomAuth(AttFileF7QueryParam param) {
        return queryAttFiles(param);
    }

    /** A page of the files an F7 offers, from the start index, at most that many. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int start, int limit) {
        List<DynamicObject> files = queryAttFiles(param);
        return new Page<>(new ArrayList<>(files.subList(Math.min(start, files.size()), Math.min(files.size(), start + limit))));
    }

    @Override
    public List<DynamicObject> queryAttFileByIds(String properties, List<Object> ids) {
        return Store.query("wtp_attfilebase", new QFilter("id", "in", ids));
    }

    /** The F7 of files opens within the user's organisations: here every organisation is allowed. */
    public void setFileF7OrgPerm(kd.bos.form.FormShowParameter parameter, String entity, String appId) {
        parameter.setCustomParam("permEntity", entity);
    }

    /** Tells the file F7 which entity's organisation permission narrows it. */
    public void setFileF7OrgPerm(kd.bos.list.ListShowParameter parameter, String entityNumber, String appId) {
        parameter.setCustomParam("permEntityId", entityNumber);
        parameter.setCustomParam("permAppId", appId);
    }

    public DynamicObject queryOneAttFile(String properties, Object id) {
        return Store.load("wtp_attfilebase", id);
    }
}
