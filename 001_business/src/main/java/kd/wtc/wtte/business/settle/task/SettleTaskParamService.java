/*
 * Turns a SettleTaskReqVo into the standard task request for the "wtte_settle" category. It
 * validates the request first, then copies the task id, version, dates and description. It fixes
 * the app to "wtte", the source to manual and trial to false, and sets the creator to the current
 * user. Detail rows come from querying the chosen file versions in batches and extracting their
 * authorization fields. It also decodes the request object from Base64 custom params.
 */
package kd.wtc.wtte.business.settle.task;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.auth.HRAuthUtil;
import kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd;
import kd.wtc.wtbs.business.task.common.WTCSource;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.helper.WTCValidatorHelper;
import kd.wtc.wtbs.common.log.WTCLogFactory;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCBatchHandleUtils;
import kd.wtc.wtte.common.vo.settle.SettleTaskReqVo;

import org.apache.commons.lang3.time.StopWatch;

public class SettleTaskParamService {

    private static final Log LOG = WTCLogFactory.getLog(SettleTaskParamService.class);

    /**
     * Batch size handed to WTCBatchHandleUtils when the file version ids are split for
     * querySettleAttFiles.
     */
    private static final int BATCH_SIZE = 5000;

    public static SettleTaskParamService getInstance() {
        return WTCAppContextHelper.getBean(SettleTaskParamService.class);
    }

    /**
     * description: 封装WTCTaskRequestStd
     *
     * @param settleTaskReqVo 结算任务请求参数
     * @return kd.wtc.wtbs.business.caltask.common.WTCTaskRequestStd
     */
    public WTCTaskRequestStd genSettleTaskRequest(SettleTaskReqVo settleTaskReqVo) {
        // Validation comes before any field is read or any query runs.
        WTCValidatorHelper.verify(settleTaskReqVo);
        WTCTaskRequestStd request = new WTCTaskRequestStd();
        request.setTaskId(settleTaskReqVo.getTaskId());
        request.setVersion(settleTaskReqVo.getVersion());
        request.setCategory("wtte_settle");
        request.setCreatorId(RequestContext.get().getCurrUserId());
        request.setSource(WTCSource.MANUAL.code);

        // 默认为false
        request.setTrial(false);
        request.setStartDate(settleTaskReqVo.getStartDate());
        request.setEndDate(settleTaskReqVo.getEndDate());
        request.setAppId("wtte");
        // Left empty here; genTaskForm replaces it with the form's custom params.
        request.setParams(Collections.emptyMap());

        List<Map<String, Object>> authFieldByAttFileDynBatch = this.batchQuerySettleFile(settleTaskReqVo);
        request.setDetail(authFieldByAttFileDynBatch);
        request.setDesc(settleTaskReqVo.getDescription());
        return request;
    }

    /**
     * 批量查询结算档案
     */
    private List<Map<String, Object>> batchQuerySettleFile(SettleTaskReqVo settleTaskReqVo) {
        StopWatch stopWatch = StopWatch.createStarted();
        // Version ids are copied into a new list. Only files with usable status "0" or "-1" are
        // queried, fetching just the id, boid, person, tag, position relation and org fields.
        List<Long> fileVersionIds = new ArrayList<>(settleTaskReqVo.getAttFileVersionIds());
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setUsableStatus(Sets.newHashSet("0", "-1"));
        attFileQueryParam.setProperties(String.join(",", "id", "boid", "attperson.id", "atttag.id", "empposorgrel.id", "org.id"));
        List<Map<String, Object>> authFieldByAttFileDynBatch = Lists.newArrayListWithExpectedSize(16);
        // Each batch's result from querySettleAttFiles is added to authFieldByAttFileDynBatch,
        // which becomes the request detail.
        WTCBatchHandleUtils.batchHandleCollection(authFieldByAttFileDynBatch, fileVersionIds, BATCH_SIZE, attFileQueryParam, this::querySettleAttFiles);
        stopWatch.stop();
        LOG.info("batchQuerySettleFile consuming {}", stopWatch.getTime());
        return authFieldByAttFileDynBatch;
    }

    /**
     * description: 查询结算档案
     *
     * @param fileVersionIds 档案版本id分批
     * @param attFileQueryParam 档案查询参数
     * @return java.util.List<java.util.Map<java.lang.String, java.lang.Object>>
     */
    private List<Map<String, Object>> querySettleAttFiles(List<Long> fileVersionIds, AttFileQueryParam attFileQueryParam) {
        // The same AttFileQueryParam is shared across batches, and its filter is replaced with
        // each batch's ids.
        attFileQueryParam.setqFilter(new QFilter("id", "in", fileVersionIds));
        // 查询结算档案
        List<DynamicObject> files = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);
        return HRAuthUtil.getAuthFieldByAttFileDynBatch(files);
    }

    /**
     * description: 反序列化取参数
     *
     * @param customParams 自定义参数
     * @return kd.wtc.wtte.common.vo.settle.SettleTaskReqVo
     */
    public SettleTaskReqVo getSettleTaskReqVo(final Map<String, Object> customParams) {
        // A missing map or missing key ends with a KDBizException carrying a localized message.
        if (customParams == null || customParams.get("SettleTaskReqVo") == null) {
            throw new KDBizException(ResManager.loadKDString("参数数据异常，无法执行结算任务。", "SettleFormService_0", "wtc-wtte-business", new Object[0]));
        }
        Object settleTaskReqVoData = customParams.get("SettleTaskReqVo");
        // The value must be a Base64 string; any other type fails on the cast.
        return (SettleTaskReqVo) SerializationUtils.deSerializeFromBase64((String) settleTaskReqVoData);

    }
}
