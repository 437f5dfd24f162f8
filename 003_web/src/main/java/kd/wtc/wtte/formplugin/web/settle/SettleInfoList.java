/*
 * List plugin for settled records that reshapes filters, columns, link clicks and row data.
 * setFilter rewrites each "attfile.id" filter: a non-empty list of boids becomes the ids of every
 * attendance-file version in six history statuses, and a single nonzero Long is replaced by the
 * boid of the file it names. The second and third columns are fixed, and link clicks open either a
 * modal frozen-info form or the attendance-file detail. filterContainerInit moves "frozenstatus"
 * and nested "busstatus" conditions passed in by the opener into common filter defaults, and the
 * data provider adds computed attendstatus and looptype values to each page of rows.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.filter.FilterColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.web.file.AttFileBusiness;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.FrozenBO;

import org.apache.commons.collections.CollectionUtils;

/**
 * 已结算清单
 */
public class SettleInfoList extends HRDataBaseList {

    private static final String ATT_FILE_ID = "attfile.id";
    private static final String ATT_PERSON_NAME = "attperson_name";
    private static final String ATTFILE_TEXTNAME = "attfile_textname";
    /**
     * Columns read for the frozen-info popup: file id, freezing user name and freeze date.
     */
    private static final String QUERY_PROPERTIES = "attfile.id,frozenuser.name,frozendate";
    private static final String ID_BOID_PERSONNUM = "id,boid,personnum";

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        List<QFilter> qFilters = setFilterEvent.getQFilters();
        if (qFilters != null) {
            for (QFilter qFilter : qFilters) {
                if (qFilter != null && ATT_FILE_ID.equals(qFilter.getProperty())) {
                    Object value = qFilter.getValue();
                    // A non-empty list value is treated as a set of file boids to expand into
                    // version ids.
                    if (value instanceof List && !CollectionUtils.isEmpty((List) value)) {
                        // 查询历史数据的考勤档案
                        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
                        attFileQueryParam.setProperties(ID_BOID_PERSONNUM);
                        attFileQueryParam.setSetBoIds(new HashSet<>((List) value));
                        Set<String> hisDataStatus = new HashSet<>();
                        hisDataStatus.add("0");
                        hisDataStatus.add("1");
                        hisDataStatus.add("2");
                        // These six status codes are passed as the history statuses to include
                        // when expanding the boids.
                        hisDataStatus.add("-1");
                        hisDataStatus.add("-2");
                        hisDataStatus.add("-3");
                        attFileQueryParam.setHisStatus(hisDataStatus);
                        List<DynamicObject> dyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
                        // If no file versions are found, the filter keeps its original boid list.
                        if (!CollectionUtils.isEmpty(dyList)) {
                            List<Long> collect = dyList.stream().map(d -> d.getLong("id")).collect(Collectors.toList());
                            // __setValue replaces the value of the same QFilter object, so the
                            // changed filter stays in the event's list.
                            qFilter.__setValue(collect);
                        }
                    }
                    // A nonzero Long is treated as a file id; the file found for it supplies the
                    // boid that replaces the value.
                    if (value instanceof Long && 0 != (Long) value) {
                        DynamicObject fileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("boid", value);
                        if (fileDy != null) {
                            qFilter.__setValue(fileDy.getLong("boid"));
                        }
                    }
                }
            }
        }

    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // 固定第二、第三列
        List<IListColumn> listColumns = args.getListColumns();
        // Reads indexes 1 and 2, so the column list is expected to hold at least three columns.
        IListColumn iListColumn = listColumns.get(1);
        if (iListColumn != null) {
            iListColumn.setFixed(true);
        }
        IListColumn iListColumnOne = listColumns.get(2);
        if (iListColumnOne != null) {
            iListColumnOne.setFixed(true);
        }
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs hyperLinkClickArgs) {
        // 拦截
        hyperLinkClickArgs.setCancel(true);
        IListView listView = (IListView)this.getView();
        // The focused row's primary key is the wtte_settleinfo id used in both queries below.
        Long pkId = Long.valueOf(listView.getFocusRowPkId().toString());
        // 点击冻结状态跳转冻结信息界面
        if (StringUtils.equals("frozenstatus", hyperLinkClickArgs.getHyperLinkClickEvent().getFieldName())) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settleinfo");
            DynamicObject settleInfo = helper.queryOne(QUERY_PROPERTIES, pkId);
            if (settleInfo != null) {
                // Passes the file id and freeze details; showFrozenInfo opens a form only when a
                // frozen range exists.
                showFrozenInfo(settleInfo.getLong(ATT_FILE_ID), settleInfo.getString("frozenuser.name"), settleInfo.getDate("frozendate"));
            }
        }
        // 点击考勤档案名称跳转到考勤档案
        if (StringUtils.equals("attfile_textname", hyperLinkClickArgs.getHyperLinkClickEvent().getFieldName())) {
            HRBaseServiceHelper helper = new HRBaseServiceHelper("wtte_settleinfo");
            DynamicObject settleInfo = helper.queryOne("attfile.id", pkId);
            if (settleInfo != null) {
                AttFileBusiness.showAttFileDetailForm(getView(),this, null, settleInfo.getLong(ATT_FILE_ID));
            }
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        String frozenStatusValue = null;
        String busStatusValue = null;
        if (getView().getFormShowParameter() instanceof ListShowParameter) {
            // Reads the fixed filters the opener placed on the list parameters, not the user's
            // filter panel.
            List<QFilter> qFiltersList = ((ListShowParameter) getView().getFormShowParameter()).getListFilterParameter().getQFilters();
            if (WTCCollections.isNotEmpty(qFiltersList)) {
                // Iterates from the end so removing the current filter does not shift the indexes
                // still to visit; with several frozenstatus filters, the one earliest in the list
                // is read last and its values win.
                for (int i = qFiltersList.size()-1; i >= 0 ; i--) {
                    QFilter next = qFiltersList.get(i);
                    if (next != null) {
                        String property = next.getProperty();
                        Object value = next.getValue();
                        if ("frozenstatus".equals(property)) {
                            frozenStatusValue = (String) value;
                            // The busstatus value is taken only from the filters nested inside the
                            // frozenstatus filter.
                            List<QFilter.QFilterNest> nests = next.getNests(true);
                            for (QFilter.QFilterNest nest : nests) {
                                property = nest.getFilter().getProperty();
                                value = nest.getFilter().getValue();
                                if ("busstatus".equals(property)) {
                                    busStatusValue = (String) value;
                                }
                            }
                            // The condition is dropped from the fixed list filters and survives
                            // only as the default of the common filter columns set below.
                            qFiltersList.remove(next);
                        }
                    }
                }
            }
        }
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            if ("frozenstatus".equals(fieldName)) {
                // Without a matching filter the default is set to null.
                filterColumn.setDefaultValue(frozenStatusValue);
            } else if ("busstatus".equals(fieldName)) {
                filterColumn.setDefaultValue(busStatusValue);
            }

        }
    }

    /**
     * 显示冻结信息
     */
    private void showFrozenInfo(Long attFileId, String frozenName, Date frozenTime) {
        DynamicObject dynamicObject = AttFileQueryServiceImpl.getInstance()
                .queryOneAttFile(AttFileQueryParam.usuallyProperties, attFileId);
        // The frozen range is keyed by the file's boid, so the id is first resolved to its boid.
        Long attFileBoId = dynamicObject.getLong("boid");
        Map<Long, FrozenBO> longFrozenBOMap = AttStateInfoService.getInstance()
                .queryFrozenRange(Lists.newArrayList(attFileBoId));
        if (longFrozenBOMap != null) {
            FrozenBO frozenBO = longFrozenBOMap.get(attFileBoId);
            if (frozenBO != null) {
                Map<String, Object> params = new HashMap<>(16);
                // Missing start or end dates become empty strings; present ones are formatted as
                // yyyy-MM-dd.
                String startDateStr = frozenBO.getStart() == null ? "" : HRDateTimeUtils.format(frozenBO.getStart(), "yyyy-MM-dd");
                String endDateStr = frozenBO.getEnd()  == null ? "" : HRDateTimeUtils.format(frozenBO.getEnd(), "yyyy-MM-dd");
                params.put("startdate", startDateStr);
                params.put("enddate", endDateStr);
                params.put("frozenname", frozenName);
                params.put("frozentime", frozenTime);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtte_frozeninfo");
                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setCustomParams(params);
                getView().showForm(formShowParameter);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);

        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // The base provider loads the page; the extra properties and values are added to
                // those rows before they are returned.
                DynamicObjectCollection rows = super.getData(start, limit);
                //动态属性重新绑定
                if (!rows.isEmpty()) {
                    ((DynamicObject)rows.get(0)).getDataEntityType().getProperties().add(new DynamicSimpleProperty(
                            "attendstatus", String.class, ""));
                    ((DynamicObject)rows.get(0)).getDataEntityType().getProperties().add(new DynamicSimpleProperty(
                            "looptype", String.class, ""));
                }
                // 考勤标签id
                List<Long> attendTagIdList = rows.stream().map(info -> info.getLong("attfile.atttag.id")).distinct().collect(Collectors.toList());
                // 考勤期间id
                List<Long> attPeriodIdList = rows.stream().map(info -> info.getLong("attperiod.masterid.id")).distinct().collect(Collectors.toList());

                //考勤标签id查询状态
                HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtbd_attendtag");
                DynamicObject[] result = serviceHelper.query("attendstatus", new QFilter[]{new QFilter("id", "in", attendTagIdList)});

                //考勤标签状态存入map
                Map<Long, String> tagMap = Arrays.stream(result).collect(Collectors.toMap(info -> info.getLong("id"),
                        info -> info.getString("attendstatus"), (oldValue, newValue) -> oldValue));

                //考勤期间id查询循环类型
                HRBaseServiceHelper periodServiceHelper = new HRBaseServiceHelper("wtp_attperiod");
                DynamicObject[] pResult = periodServiceHelper.query("looptype", new QFilter[]{new QFilter("id", "in", attPeriodIdList)});

                //循环类型存入map
                Map<Long, String> periodMap = Arrays.stream(pResult).collect(Collectors.toMap(info -> info.getLong("id"),
                        info -> info.getString("looptype"), (oldValue, newValue) -> oldValue));

                //将动态属性放入结果集中
                for (DynamicObject row : rows) {
                    Long tagId = row.getLong("attfile.atttag.id");
                    // A tag or period missing from its map leaves the new property null.
                    String tagStatus = tagMap.get(tagId);
                    row.set("attendstatus", tagStatus);
                    Long periodId = row.getLong("attperiod.masterid.id");
                    String loopType = periodMap.get(periodId);
                    row.set("looptype",loopType);
                }
                return rows;
            }
        });
    }

}
