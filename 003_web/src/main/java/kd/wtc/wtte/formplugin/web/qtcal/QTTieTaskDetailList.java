/*
 * Lists the per-person detail rows of one calculation task, with the rows and columns chosen by
 * the custom params taskid and showtype that the opener of this list passes in. Showtype picks
 * which rows the query returns and which columns appear, in what order, pinned or hidden. Each
 * loaded row gets a localized text in its operate column. Clicking that link checks the row's
 * attendance file against a permission-filtered query and then opens a detail page, passing the
 * task dates and the boids of the other usable files. Row clicks and exports use the parent view,
 * writing selected ids into its page cache and reading its calVersion for the export file name,
 * and after export the first column of the written workbook is hidden.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.QTTaskDetailExportService;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;
import kd.wtc.wtte.formplugin.web.attcalculate.PersonCalculateCacheHelper;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class QTTieTaskDetailList extends HRDataBaseList implements IAttCalculateConstants {

    private static final Log LOGGER = LogFactory.getLog(QTTieTaskDetailList.class);

    /**
     * 动态列：已核算的固定显示
     */
    private static final Set<String> accountFixField = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("operate", "tiestatus", "attperson.name", "attperson.number")));

    /**
     * 动态列 核算成功的记录固定显示  操作  姓名  编码 这三个字段
     */
    private static final Set<String> successFixFiled =
        Collections.unmodifiableSet(new HashSet<>(Arrays.asList("operate", "attperson.name", "attperson.number")));

    /**
     * 动态列 核算失败的记录固定显示  操作  异常信息  姓名  编码 这四个字段
     */
    private static final Set<String> failFixFiled = Collections
        .unmodifiableSet(new HashSet<>(Arrays.asList("operate", "exinfo", "attperson.name", "attperson.number")));

    /**
     * 动态列 未核算的记录固定显示  操作  异常信息  姓名  编码 这四个字段
     */
    private static final Set<String> notAccountFixFiled = failFixFiled;

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        super.beforeCreateListColumns(args);
        // Without a showtype parameter the column list is left exactly as super produced it, with
        // no reordering, pinning or hiding.
        String showType = (String)this.getView().getFormShowParameter().getCustomParam("showtype");
        if(showType == null){
            return;
        }
        List<IListColumn> list = args.getListColumns();
        List<IListColumn> result = new ArrayList<>(list.size());
        Map<String, IListColumn> map = new HashMap<>(list.size());
        for (IListColumn col : list) {
            map.put(col.getListFieldKey(), col);
        }
        // These defaults are the same as case 4, so an unrecognized showtype still gets the
        // all-status layout.
        List<String> listOrder = QTTaskDetailExportService.accountOrder;
        Set<String> hideCol = QTTaskDetailExportService.accountHideFiled;
        Set<String> fixCol = accountFixField;
        switch (showType) {
            case "2": // 详情页面 只显示核算失败的 行数据
                listOrder = QTTaskDetailExportService.failOrder;
                hideCol = QTTaskDetailExportService.failHideFiled;
                fixCol = failFixFiled;
                break;
            case "4": // 详情页面 显示全部状态 的 行数据
                listOrder = QTTaskDetailExportService.accountOrder;
                hideCol = QTTaskDetailExportService.accountHideFiled;
                fixCol = accountFixField;
                break;
            case "1": // 详情页面 只显示核算成功的 行数据
                listOrder = QTTaskDetailExportService.successOrder;
                hideCol = QTTaskDetailExportService.successHideFiled;
                fixCol = successFixFiled;
                break;
            case "3":// 详情页面 显示其他异常数据
                listOrder = QTTaskDetailExportService.notAccountOrder;
                hideCol = QTTaskDetailExportService.notAccountHideFiled;
                fixCol = notAccountFixFiled;
                break;
            default:break;
        }

        // The result follows listOrder only: a column whose key is not in listOrder is dropped
        // from the list, and a listOrder key with no matching column is skipped. For example, with
        // showtype 1 a column named in successHideFiled is kept but made invisible, and operate is
        // pinned if successOrder names it.
        for (String field : listOrder) {
            IListColumn col = map.get(field);
            if(col != null){
                if (fixCol.contains(field)) {
                    col.setFixed(true);
                }

                if (hideCol.contains(field)) {
                    // Hidden columns are still added to result, so they keep their place in the
                    // order and are only made invisible.
                    col.setVisible(0);
                }
                result.add(col);
            }
        }
        args.setListColumns(result);
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        Long taskId = (Long)getView().getFormShowParameter().getCustomParam("taskid");
        String showType = (String)getView().getFormShowParameter().getCustomParam("showtype");
        // With no taskid nothing is added, so only the filters from super apply and showtype is
        // ignored.
        if(taskId == null){
            return;
        }
        QFilter qFilter = new QFilter("taskid", "=", taskId);
        // A null or unrecognized showtype filters by task only, so rows of every status are
        // listed.
        if(showType != null){
            switch (showType) {
                case "1": // 详情页面 只显示核算成功的 行数据
                    qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code));
                    break;
                case "2":// 详情页面 只显示核算失败的 行数据
                    qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code));
                    break;
                case "4": // 详情页面 显示全部状态 的 行数据
                    qFilter.and(new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode()));
                    break;
                case "3":// 详情页面 显示其他异常数据
                    // Case 3 is the complement of case 4: it lists rows whose tiestatus is not
                    // among the legal status codes.
                    qFilter.and(new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode()));
                    break;
                default:
                    break;
            }
        }
        event.addCustomQFilter(qFilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Wraps the default provider so that every page of rows, whatever start and limit are,
        // gets the operate text written into the loaded rows before they reach the list.
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                DynamicObjectCollection rows = super.getData(start, limit);
                for (DynamicObject row : rows) {
                    row.set("operate", ResManager.loadKDString("查看核算详情", "TieTaskDetailList_2",
                        "wtc-wtte-formplugin", new Object[0]));
                }
                return rows;
            }
        });
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // Cancelling first stops the default hyperlink handling, so a click does something only
        // when it lands on the operate column.
        args.setCancel(true);
        super.billListHyperLinkClick(args);
        BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent)args.getHyperLinkClickEvent();
        Long detailId = (Long)clickEvent.getCurrentRow().getPrimaryKeyValue();
        String fieldName = args.getFieldName();
        if (HRStringUtils.equalsIgnoreCase(fieldName, "operate")) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setFormId("wtte_qtevadetails");
            // Reloads the detail by its primary key; a null result means the row is gone since the
            // list was loaded, so the user is told to reopen the page.
            WTCCalTaskDetailEntity detail = WTCTaskServiceHelper.loadWTCCalTaskDetailEntity("wtte_qttie",detailId);
            if (detail == null) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("数据已更新，请重新打开页面。", "QTTieTaskDetailList_0",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }
            // Loads attfileboid for every detail of the same task, so one permission query covers
            // the clicked file and all files the detail page may switch to.
            List<DynamicObject> detailList = WTCTaskServiceHelper.batchLoadTaskDetailDyn("wtte_qttie", "attfileboid", detail.getTaskId(), 0L, null,
                    null);
            List<Long> attFileBoIdSet = detailList.stream().map(ele -> ele.getLong("attfileboid"))
                    .collect(Collectors.toList());
            Map<Long, String> attFileMap = getAttFileMap(new HashSet<>(attFileBoIdSet));
            // A boid missing from the map was not returned by the permission-filtered query, so
            // the user has no access to it; "-1" is the discarded status queried in getAttFileMap.
            String currentUsableStatus = attFileMap.get(detail.getAttFileBoId());

            if (currentUsableStatus == null) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。", "QTTieTaskDetailList_1",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            if (WTCStringUtils.equals(currentUsableStatus, "-1")) {
                this.getView().showErrorNotification(
                    ResManager.loadKDString("考勤档案已废弃，无法操作。", "QTTieTaskDetailList_2",
                        "wtc-wtte-formplugin", new Object[0]));
                return;
            }

            parameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID",detail.getAttFileBoId());
            DynamicObject attFileDy = AttFileQueryServiceImpl.getInstance().queryOneAttFile("name",detail.getAttFileBoId());
            FormConfig formConfig = FormMetadataCache.getFormConfig("wtte_qtevadetails");
            // The caption becomes the form caption, a dash and the file name, for example
            // "<caption>-<name>"; if either lookup returns null, the default caption stays.
            if(attFileDy != null && formConfig != null){
                parameter.setCaption(formConfig.getCaption().getLocaleValue() + "-" + attFileDy.getString("name"));
            }
            // 过滤掉无权限或已废弃的考勤档案boid
            List<Long> usableAttFileBoIds = attFileBoIdSet.stream()
                    .filter(boId -> {
                        String usableStatus = attFileMap.get(boId);
                        if (null == usableStatus) {
                            return false;
                        }
                        if (WTCStringUtils.equals(usableStatus, "-1")) {
                            return false;
                        }
                        return true;
                    }).collect(Collectors.toList());
            // Duplicates are kept, because attFileBoIdSet is a list built from every detail row of
            // the task, and the original row order is preserved.
            parameter.setCustomParam("CUS_PARAM_VISIBLE_ATT_FILE_BO_ID_LIST", usableAttFileBoIds);

            Date realCalStartDate = detail.getRealCalStartDate();
            Date realCalEndDate = detail.getRealCalEndDate();
            // If either real date is missing, both fall back to the task's calculation range, so
            // the two dates always come from the same source.
            if(realCalStartDate == null || realCalEndDate == null){
                WTCCalTaskEntity taskInfo = WTCTaskServiceHelper.loadTaskByTaskId("wtte_qttie", detail.getTaskId(),
                        null);
                realCalStartDate = taskInfo.getCalStartDate();
                realCalEndDate = taskInfo.getCalEndDate();
            }
            parameter.setCustomParam("CUS_PARAM_BEGIN_DATE", realCalStartDate);
            parameter.setCustomParam("CUS_PARAM_END_DATE", realCalEndDate);
            parameter.setCustomParam("CUS_PARAM_TASK_ID",detail.getTaskId());
            // The page id is derived from this list's page id and the file boid.
            parameter.setPageId(PersonCalculateCacheHelper.getQtCalDetailPageId(
                    getView().getPageId(), detail.getAttFileBoId()));
            getView().showForm(parameter);
        }
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        super.listRowClick(evt);
        // 行单击
        Object[] rows = getSelectedRows().getPrimaryKeyValues();
        // Stores the selected primary keys, mapped by buildRowToMap for entity wtte_qttie, as JSON
        // under idset in the parent view's page cache, so a parent view must exist.
        getView().getParentView().getPageCache().put("idset",
            JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, "wtte_qttie")));

    }

    /**
     * 导出前,修改导出的文件名称
     */
    @Override
    public void beforeExportFile(BeforeExportFileEvent env) {
        super.beforeExportFile(env);
        // The file name changes only when the tabap param is set; the version is read from the
        // parent view's calVersion param and may be null.
        Object targetKey = getView().getFormShowParameter().getCustomParam("tabap");
        if (null != targetKey) {
            String version =
                (String)this.getView().getParentView().getFormShowParameter().getCustomParam("calVersion");
            env.setFileName(TieTaskExportService.getQtFileName(version, targetKey.toString()));
        }
    }

    @Override
    public void afterExportFile(ExportFileEvent env) {
        File file = env.getFile();
        if (file != null) {
            // Reopens the export as an XLSX workbook, hides column 0 of its first sheet and writes
            // the workbook back over the same file. Any failure is logged and not rethrown, and
            // super.afterExportFile still runs.
            try (FileInputStream fis = new FileInputStream(file)) {
                Workbook wb = new XSSFWorkbook(fis);
                Sheet sheet = wb.getSheetAt(0);
                // 隐藏第一列
                sheet.setColumnHidden(0, true);
                FileOutputStream out = new FileOutputStream(file);
                wb.write(out);
                wb.close();
                out.close();
            } catch (Throwable e) {
                LOGGER.error("export file error", e);
            }
        }
        super.afterExportFile(env);
    }

    /**
     * Returns a map from boid to usablestatus for those of the given boids that the current user
     * may see under permission field attfile of form wtte_qttietaskdetail in app wtte. Boids
     * outside that permission are absent. Files with status "0" and discarded ones with "-1" are
     * both fetched, so callers can tell a discarded file apart from an unauthorized one.
     */
    private Map<Long,String> getAttFileMap( Set<Long> attFileBoIdSet) {
        // 查询有权限的考勤档案的可用状态
        AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
        // 要查询的字段
        attFileF7QueryParam.setProperties("id,boid,number,usablestatus");
        // 考勤档案boid
        attFileF7QueryParam.setSetBoIds(attFileBoIdSet);
        // 表单id
        attFileF7QueryParam.setFormId("wtte_qttietaskdetail");
        // 应用id
        attFileF7QueryParam.setAppId("wtte");
        // 指定权限标识
        attFileF7QueryParam.setPermField("attfile");
        // 同时查询已废弃（-1）的档案
        Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
        usableStatus.add("0");
        usableStatus.add("-1");
        attFileF7QueryParam.setUsableStatus(usableStatus);
        List<DynamicObject> attFileBoDyList =
                AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileF7QueryParam);

        // Sized for the input set; if the query returns the same boid twice, the status of the
        // later row wins.
        Map<Long, String> attFileMap = Maps.newHashMapWithExpectedSize(attFileBoIdSet.size());
        for (DynamicObject attFileDy : attFileBoDyList) {
            attFileMap.put(attFileDy.getLong("boid"), attFileDy.getString("usablestatus"));
        }

        return attFileMap;
    }
}
