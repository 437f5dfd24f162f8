/*
 * Extends the list data provider for exception records. After a page of rows is loaded, it sets
 * each row's time unit and then the document types that can handle each row's exception. For the
 * second step it loads every version of the rows' exception processing schemes in one query,
 * groups them by boid and passes that map to ExRecordService.
 */
package kd.wtc.wtte.formplugin.web.ex;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtte.business.ex.ExRecordService;

/**
 * 异常记录列表数据：补充时间单位和可处理异常的单据类型
 */
public class ExRecordProvider extends ListDataProvider {

    private static final Log LOG = LogFactory.getLog(ExRecordProvider.class);
    private static final HRBaseServiceHelper PROCESS_SERVICE_HELPER = new HRBaseServiceHelper("wtp_exprocess");

    @Override
    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObjectCollection rows = super.getData(start, limit);
        // A null or empty page is returned as is, skipping the service calls and the query.
        if (rows == null || rows.isEmpty()) {
            return rows;
        }
        // 按原始考勤项目的单位设置时间单位
        ExRecordService.setTimeUnit(rows);
        // 异常处理方案的各版本（按boid）
        Set<Long> exProcessBoIds = new HashSet<>(16);
        for (DynamicObject row : rows) {
            long boId = row.getLong("exprocessid.boid");
            // A row with no scheme gives boid 0 and is left out of the query.
            if (boId != 0L) {
                exProcessBoIds.add(boId);
            }
        }
        Map<Long, List<DynamicObject>> exProcessMap = new HashMap<>(16);
        if (!exProcessBoIds.isEmpty()) {
            DynamicObject[] exProcesses = PROCESS_SERVICE_HELPER.loadDynamicObjectArray(
                new QFilter[]{new QFilter("boid", "in", exProcessBoIds)});
            for (DynamicObject exProcess : exProcesses) {
                // Several versions share one boid, so each key holds a list of versions.
                exProcessMap.computeIfAbsent(exProcess.getLong("boid"), key -> new java.util.ArrayList<>(4)).add(exProcess);
            }
        }
        LOG.info("ExRecordProvider.getData exProcessBoIds={}", exProcessBoIds);
        // 设置可处理异常的单据类型
        ExRecordService.getRecordOperations(rows, exProcessMap);
        return rows;
    }
}
