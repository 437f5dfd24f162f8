/*
 * Runs the confirmation dialog shown after an attendance settlement operation. It fills labels
 * with the counts, operation name and settlement type passed in as custom parameters, and handles
 * three buttons. Confirm returns the caller's customParam, the button key and res=ok to the
 * parent, then closes. nmore shows more detail. exportexcel turns the failList parameter into an
 * Excel file and sends a download action to the client. setExportInfo is public and static and
 * only appends to the lists it is given.
 */
package kd.wtc.wtte.formplugin.web.settle;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.control.LabelAp;
import kd.hr.hbp.business.servicehelper.HRExportDataHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.wtc.wtbs.business.web.WTCTipsFormService;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.formplugin.web.WTCOperconfirmPlugin;
import kd.wtc.wtte.common.enums.attsettle.SettleTypeEnum;

/**
 * 考勤结算操作的确认页面
 */
public class AttSettleOperconfirmPlugin extends WTCOperconfirmPlugin {
    /**
     * 多语言资源所属项目
     */
    public static final String PROPERTIES = "wtc-wtte-formplugin";
    /**
     * Used both as the column id and as the row map key, so values land under the employee number
     * column.
     */
    private static final String PERSONNUMBER = "personnumber";
    private static final Log LOG = LogFactory.getLog(AttSettleOperconfirmPlugin.class);

    /**
     * 填充导出信息
     *
     * @param failList 失败列表
     * @param data     导出数据
     * @param head     导出头
     */
    public static void setExportInfo(List<Map<String, String>> failList, List<Map<String, Object>> data,
                                     List<HRExportHeadObject> head) {
        //导出表头
        HRExportHeadObject headObj1 = new HRExportHeadObject();
        // Column ids must match the row map keys filled below: name, personnumber and number.
        headObj1.setColumnId("name");
        headObj1.setColumnAlias(ResManager.loadKDString("姓名", "AttSettleOperconfirmPlugin_3", PROPERTIES));

        HRExportHeadObject headObj2 = new HRExportHeadObject();
        headObj2.setColumnId(PERSONNUMBER);
        headObj2.setColumnAlias(ResManager.loadKDString("工号", "AttSettleOperconfirmPlugin_4", PROPERTIES));

        HRExportHeadObject headObj3 = new HRExportHeadObject();
        headObj3.setColumnId("number");
        headObj3.setColumnAlias(ResManager.loadKDString("档案编号", "AttSettleOperconfirmPlugin_2", PROPERTIES));

        // Header order sets the column order in the file: name, employee number, file number.
        head.add(headObj1);
        head.add(headObj2);
        head.add(headObj3);

        // One row per failed entry, copying only these three keys; a missing key becomes a null
        // value. Rows are appended to whatever the lists already hold.
        for (Map<String, String> failInfo : failList) {
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(16);
            map.put("number", failInfo.get("number"));
            map.put("name", failInfo.get("name"));
            map.put(PERSONNUMBER, failInfo.get(PERSONNUMBER));
            data.add(map);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();

        //总数
        String allNum = (String) parameter.getCustomParam("allnum");
        // Each value arrives as a string and replaces the label metadata that has the same id.
        LabelAp lblAllNum = WTCTipsFormService.createLabel("allnum", allNum);
        this.getView().updateControlMetadata("allnum", lblAllNum.createControl());

        //成功数目
        String okNum = (String) parameter.getCustomParam("oknum");
        LabelAp lblOkNum = WTCTipsFormService.createLabel("oknum", okNum);
        this.getView().updateControlMetadata("oknum", lblOkNum.createControl());

        //失败数目
        String failNum = (String) parameter.getCustomParam("failnum");
        LabelAp lblFailNum = WTCTipsFormService.createLabel("failnum", failNum);
        this.getView().updateControlMetadata("failnum", lblFailNum.createControl());

        //操作名称
        String operateName = (String) parameter.getCustomParam("operatename");
        LabelAp lblOperateName = WTCTipsFormService.createLabel("operatename", operateName);
        this.getView().updateControlMetadata("operatename", lblOperateName.createControl());

        // settletype is a JSON-serialized SettleTypeEnum; its localized message fills both
        // settlename and settlename1.
        String setting =
                (String) this.getView().getFormShowParameter().getCustomParam("settletype");
        SettleTypeEnum settleTypeEnum =
                JSON.parseObject(setting, SettleTypeEnum.class);
        String description = settleTypeEnum.getMsg().loadKDString();
        LabelAp lblSettleName = WTCTipsFormService.createLabel("settlename", description);
        this.getView().updateControlMetadata("settlename", lblSettleName.createControl());
        LabelAp lblSettle1Name = WTCTipsFormService.createLabel("settlename1", description);
        this.getView().updateControlMetadata("settlename1", lblSettle1Name.createControl());

    }

    @Override
    public void click(EventObject evt) {
        //设置返回结果
        Map<String, Object> returnData = new HashMap<>();
        FormShowParameter parameter = this.getView().getFormShowParameter();
        // The caller's customParam goes back unchanged, together with the key of the pressed
        // button.
        returnData.put("customParam", parameter.getCustomParam("customParam"));
        //设置操作类型
        String key = ((Control) evt.getSource()).getKey();
        returnData.put("operatetype", key);

        String result = null;
        switch (key) {
            // Only confirm returns data to the parent and closes the dialog; nmore and exportexcel
            // leave it open.
            case "confirm":
                result = "ok";
                returnData.put("res", result);
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
            case "nmore":
                //展示
                WTCTipsFormService.showMore(this.getView());
                break;
            case "exportexcel":
                doExport(this.getView());
                break;
            default:
                break;
        }

    }

    private void doExport(IFormView view) {
        // 拼接结算失败名单数据
        FormShowParameter formParam = view.getFormShowParameter();
        Map<String, Object> params = formParam.getCustomParams();

        // failList is read from the custom params as a list of string maps. If it is null or
        // empty, a tip is shown and nothing is exported.
        List<Map<String, String>> failList = (List<Map<String, String>>) params.get("failList");
        if (WTCCollections.isEmpty(failList)) {
            view.showTipNotification(ResManager.loadKDString("暂无数据可以导出。", "AttSettleOperconfirmPlugin_0", PROPERTIES));
            return;
        }
        List<Map<String, Object>> data = Lists.newArrayListWithExpectedSize(failList.size());
        List<HRExportHeadObject> head = Lists.newArrayListWithExpectedSize(10);

        setExportInfo(failList, data, head);

        String format = ResManager.loadKDString("结算异常名单", "AttSettleOperconfirmPlugin_1", PROPERTIES);
        // The file name is the localized title, a dash and the current time in yyyyMMdd hhmmss
        // form.
        String nowStr = new SimpleDateFormat("yyyyMMdd hhmmss").format(new Date());
        String excelName = WTCStringUtils.joinStr(format, "-", nowStr);
        String exportUrl = null;
        try {
            // An IOException is only logged. exportUrl then stays null and the download step below
            // is skipped.
            exportUrl = HRExportDataHelper.getExportExcelUrl(excelName, data, head);
        } catch (IOException e) {
            LOG.error(e);
        }
        if (!StringUtils.isEmpty(exportUrl)) {
            // The download starts on the client through the view's IClientViewProxy, as a download
            // action carrying the returned URL.
            IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
            clientViewProxy.addAction("download", exportUrl);
        }
    }

}
