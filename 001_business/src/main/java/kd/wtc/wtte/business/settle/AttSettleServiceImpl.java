/*
 * Opens a modal list of attendance files chosen from the administrative organisations entered on a
 * settlement form, minus the files of people excluded under each organisation.
 * showAttFileInfoDetails gathers the organisation ids and excluded file boids from the form
 * entries, queries the matching files with permission checks, and wraps their ids in a list-show
 * parameter. If no organisation is entered, it returns a localized prompt string instead of the
 * parameter. The single instance is reached through getInstance; getSubAdminOrg is a separate
 * static helper.
 */
package kd.wtc.wtte.business.settle;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.util.CollectionUtils;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.business.web.mservice.HAOSMServiceImpl;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;

/**
 * description: 考勤结算-考勤档案服务类
 *
 *
 */
public class AttSettleServiceImpl implements AttSettleService {

    /**
     * Private so the only instance is the one held by the nested holder class.
     */
    private AttSettleServiceImpl(){}

    /**
     * Holder class: the JVM initializes it once, on the first getInstance call, so every caller
     * shares one instance built lazily.
     */
    private static class AttFileSettleInstance{
        private static final AttSettleServiceImpl singleton = new AttSettleServiceImpl();
    }
    public static AttSettleServiceImpl getInstance(){
        return AttFileSettleInstance.singleton;
    }

    /**
     * 获取下属行政组织
     * @param adminOrgList 行政组织id集合
     * @return 下属行政组织集合
     */
    public static List<Long> getSubAdminOrg(List<Long> adminOrgList){
        // Asks the organisation service for all subordinate organisations as of the current
        // moment; each result map carries its id under the "orgId" key.
        List<Map<String, Object>> adminOrgAllSubList = HAOSMServiceImpl.getInstance().batchGetAllSubOrg(adminOrgList,new Date());
        List<Long> subOrgIdList = adminOrgAllSubList.stream().map(item -> (Long) item.get("orgId")).collect(Collectors.toList());
        // The given ids are appended after the subordinates, so the result also contains the input
        // organisations; e.g. input [10] with subordinates 11 and 12 gives [11, 12, 10].
        // Duplicates are not removed.
        subOrgIdList.addAll(adminOrgList);
        return  subOrgIdList;
    }

    @Override
    public Object showAttFileInfoDetails(DynamicObject dynamicObject) {
        // The three collections are output parameters filled by
        // getSelectAdminOrgAndExcludeAttFile; the include list is passed in empty.
        Set<Long> adminOrgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> excludeAttFileBoIds = Sets.newHashSetWithExpectedSize(16);
        List<Long> includeAttFileBoIds = new ArrayList<>(0);
        getSelectAdminOrgAndExcludeAttFile(dynamicObject,adminOrgIds,excludeAttFileBoIds,includeAttFileBoIds);

        // 必录校验
        if(CollectionUtils.isEmpty(adminOrgIds)){
            // Returns a message string rather than a ListShowParameter, which is why the return
            // type is Object; callers must check which one they got.
            return ResManager.loadKDString("请选择挂靠行政组织。","WtteSettlePlugin_0",
                    "wtc-wtte-business",new Object[]{});
        }

        Page<DynamicObject> dynamicObjectPage = queryAttFileF7(adminOrgIds,excludeAttFileBoIds);
        return getListShowParameter(dynamicObjectPage);
    }

    protected ListShowParameter getListShowParameter(Page<DynamicObject> dynamicObjectPage) {
        // Only the record ids are passed on; the list form receives them through the "ids" custom
        // parameter.
        List<DynamicObject> listRecords = dynamicObjectPage.getListRecords();
        List<Long> ids = listRecords.stream().map(dy -> dy.getLong("id")).collect(Collectors.toList());
        ListShowParameter parameter = new ListShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("ids",ids);
        parameter.setBillFormId("wtp_settlefilequerylist");
        // Marks the list as already permitted, since the query below already applied permission
        // filtering.
        parameter.setHasRight(true);
        StyleCss styleCss = new StyleCss();
        // Fixed 1000 by 600 size for the modal dialog.
        styleCss.setWidth("1000");
        styleCss.setHeight("600");
        parameter.getOpenStyle().setInlineStyleCss(styleCss);
        return parameter;
    }

    /**
     * 查询考勤档案
     * @param adminOrgIds 包含行政组织ids
     * @param excludeAttFileBoIds 排除人员
     * @return 档案信息列表
     */
    protected Page<DynamicObject> queryAttFileF7(Set<Long> adminOrgIds, Set<Long> excludeAttFileBoIds) {
        // 设置查询参数
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam(false);
        // Loads only the id column, because nothing but ids is passed to the list form.
        attFileF7QueryParam.setProperties("id");
        attFileF7QueryParam.setAffiliateAdminOrgSetIds(adminOrgIds);
        // Files whose boid is in this set are dropped from the result.
        attFileF7QueryParam.setBoDelSetIds(excludeAttFileBoIds);
        // Form, app and field that the permission check in queryAttFileF7WithPerm is evaluated
        // against.
        attFileF7QueryParam.setFormId("wtte_settletaskdetail");
        attFileF7QueryParam.setAppId("wtte");
        attFileF7QueryParam.setPermField("attfile");
        // Restricts the result to files in normal attendance status.
        attFileF7QueryParam.setAttStatus(AttStatusEnum.ATT_NORMAL);
        // 最多查100w条
        return AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(attFileF7QueryParam,0,1_000_000);
    }

    /**
     * 获取包含行政组织ids和排除考勤档案boid集合
     * @param dataEntity 数据对象
     * @param adminOrgIds 包含行政组织ids
     * @param excludeAttFileBoIds 排除考勤档案boid集合
     */
    protected void getSelectAdminOrgAndExcludeAttFile(DynamicObject dataEntity, Set<Long> adminOrgIds,
                                                        Set<Long> excludeAttFileBoIds, List<Long> includeAttFileBoIds) {
        // An empty or missing organisation entry leaves all sets empty, which the caller turns
        // into the "select an organisation" prompt.
        DynamicObjectCollection orgColl = dataEntity.getDynamicObjectCollection("orgentry");
        if(CollectionUtils.isEmpty(orgColl)){
            return;
        }
        for(DynamicObject entryOrgDy : orgColl){
            // Only entries whose org type equals "haos_adminorghr" contribute; any other org type,
            // along with its excluded people, is ignored.
            if("haos_adminorghr".equals(entryOrgDy.getString("orgtype"))){
                adminOrgIds.add(entryOrgDy.getLong("orgclass.id"));
                DynamicObjectCollection excludePersonColl = entryOrgDy.getDynamicObjectCollection("experson");
                if(!CollectionUtils.isEmpty(excludePersonColl)){
                    excludePersonColl.forEach(excludePersonDy ->{
                        // Rows of the excluded-person list whose base data is null are skipped.
                        DynamicObject dynamicObject = excludePersonDy.getDynamicObject("fbasedataid");
                        if(dynamicObject != null){
                            long attFileBoId = dynamicObject.getLong("boid");
                            // A boid is excluded only if it is not also in the include list; with
                            // the empty list passed by showAttFileInfoDetails every excluded boid
                            // is kept.
                            if(!includeAttFileBoIds.contains(attFileBoId)){
                                excludeAttFileBoIds.add(attFileBoId);
                            }
                        }
                    });
                }
            }
        }
    }
}
