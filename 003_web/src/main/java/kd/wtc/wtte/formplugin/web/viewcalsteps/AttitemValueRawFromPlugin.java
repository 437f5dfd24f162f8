/*
 * Shows repaired attendance item values read-only. The "data" custom parameter is parsed into
 * buckets, and each bucket adds one entryentity row with the item id and a value text. For each
 * trim record of that item, a wtte_recordtrimdetial sub-form is embedded in a new flex panel
 * inside batchflex. The page cache key "number" counts the embedded sub-forms so each one gets its
 * own container key and position.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.model.jsondto.AttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.AttitemTrimJsonDto;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.utils.WTCSheetUtil;
import kd.wtc.wtte.business.revision.RevisionKDStringHelper;
import kd.wtc.wtte.common.enums.RevisionFunEnum;
import kd.wtc.wtte.common.enums.RevisionItemUtilEnum;

/**
 * 修复值明细-查看
 */
public class AttitemValueRawFromPlugin extends HRDynamicFormBasePlugin {
    private static HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_attitem");
    private static final String PAGE_WTTE_RECORDTRIMDETIAL = "wtte_recordtrimdetial";
    String FLEX_BATCHFLEX = "batchflex";
    String FLEX_SUBFLEX = "subflex";

    @Override
    public void afterBindData(EventObject eventObject) {
        IFormView view = this.getView();
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);

        FormShowParameter formParam = view.getFormShowParameter();
        // The parameter arrives as a JSONArray. It is serialised and parsed again to get typed
        // BucketJsonDto objects.
        JSONArray bucketDto = (JSONArray) formParam.getCustomParam("data");
        List<BucketJsonDto> list = JSONArray.parseArray(bucketDto.toJSONString(), BucketJsonDto.class);
        this.setDataFormEntryRow(list);
    }

    /**
     * entry实体赋值
     */
    private void setDataFormEntryRow(List<BucketJsonDto> list) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are created between beginInit and endInit, and the entry is refreshed before
        // endInit.
        model.beginInit();
        TableValueSetter tvs = new TableValueSetter();
        int index = 0;
        String num = "0";
        // The counter starts at "0" so the first sub-form goes into "subflex1".
        this.getPageCache().put("number", num);
        for (BucketJsonDto bucketDto : list) {
            // Only the first attitem of each bucket is used, so each bucket gives exactly one row,
            // at position index.
            AttitemJsonDto attitemJsonDto = bucketDto.getAttitemList().get(0);
            long attitemId = attitemJsonDto.getAttitemId();
            addSubPage(this.getView(), attitemJsonDto.getAttitemTrimJsonDtoList(), attitemJsonDto.getUnit());
            tvs.set("atttiem", attitemId, index);
            tvs.set("value", getValueStr(attitemJsonDto), index);
            index++;
        }
        // All rows collected in tvs are created in one batch.
        model.batchCreateNewEntryRow("entryentity", tvs);
        this.getView().updateView("entryentity");
        model.endInit();
    }

    /**
     * 生成修复值明细的显示文本
     */
    private String getValueStr(AttitemJsonDto attitemJsonDto) {
        String dataType = attitemJsonDto.getDataType();
        StringBuilder str = new StringBuilder();
        // Type "0" shows a count, and type "1" shows a duration and a day count. Any other type
        // gives an empty string.
        switch (dataType) {
            case "0":
                // Trailing zeros are stripped, so 2.00 is shown as "2".
                str.append(ResManager.loadKDString("次数:", "AttitemValueRawFromPlugin_0", "wtc-wtte-formplugin")).append(attitemJsonDto.getItemValue().stripTrailingZeros().toPlainString());
                break;
            case "1":
                // secondDecimal is used when present, and the int seconds value otherwise.
                Long tempSecond = null != attitemJsonDto.getSecondDecimal() ? attitemJsonDto.getSecondDecimal()
                    .longValue() : (long) attitemJsonDto.getSeconds();
                String dateStr = WTCDateUtils.secondToTime(BigDecimal.valueOf(tempSecond).abs().longValue(), "h:m:s");
                // The absolute value is formatted and the sign added back in front. For example,
                // -90 seconds gives the text for 90 seconds with "-" in front.
                if (tempSecond < 0L) {
                    dateStr = "-" + dateStr;
                }
                str.append(ResManager.loadKDString("时长:", "AttitemValueRawFromPlugin_1", "wtc-wtte-formplugin")).append(dateStr)
                    .append('\n');
                // Days are rounded to six places, then trailing zeros are stripped. For example,
                // 0.1234567 becomes "0.123457" and 1.500000 becomes "1.5".
                str.append(ResManager.loadKDString("天数:", "AttitemValueRawFromPlugin_2", "wtc-wtte-formplugin")).append(
                    attitemJsonDto.getDay().setScale(6, RoundingMode.HALF_UP).stripTrailingZeros()
                        .toPlainString());
                break;
            default:
                break;
        }
        return str.toString();
    }

    /**
     * 根据历史修复记录生成并加入相应item项目
     */
    public void addSubPage(IFormView view, List<AttitemTrimJsonDto> attitemTrimJsonDtoList, String itemUtit) {
        // If the item has no trim records, no sub-forms are added for it.
        if (CollectionUtils.isEmpty(attitemTrimJsonDtoList)) {
            return;
        }
        attitemTrimJsonDtoList.forEach(ob -> {
            // For trim type "move" with a non-empty revisionAdd, the value text is prefixed with
            // revisionAdd; otherwise it is the bare value, with 2.50 shown as "2.5". The unit text
            // comes from itemUtit.
            String adjustDetail = RevisionKDStringHelper.adjustDetail(ob.getStartDate(), ob.getEndDate(),
                RevisionFunEnum.getItemTypeByKey(ob.getTrimType()),
                HRStringUtils.equals(ob.getTrimType(), "move") && !HRStringUtils.isEmpty(
                    ob.getRevisionAdd()) ? new StringBuilder(ob.getRevisionAdd()).append(
                    ob.getValue().stripTrailingZeros().toPlainString()) : new StringBuilder(
                    ob.getValue().stripTrailingZeros().toPlainString()),
                RevisionItemUtilEnum.getByKey(itemUtit).getValue());
            String subPage = PAGE_WTTE_RECORDTRIMDETIAL;
            HashMap<String, Object> map = Maps.newHashMapWithExpectedSize(1);
            map.put("adjustdetail", adjustDetail);
            // The three entries match the custom parameters the detail form reads in
            // beforeBindData.
            map.put("revisionentryid", ob.getRevisionHisId());
            map.put("adjusttype", ob.getTrimType());
            openItemPage(view, subPage, map);
        });

    }

    /**
     * 创建flex容器元数据
     */
    private FlexPanelAp getFlexPanelAp(String key) {
        FlexPanelAp childFlex = new FlexPanelAp();
        childFlex.setKey(key);
        Margin margin = new Margin();
        // The 10px bottom margin separates stacked sub-form panels.
        margin.setBottom("10px");
        Style style = new Style();
        style.setMargin(margin);
        childFlex.setStyle(style);
        return childFlex;
    }

    /**
     * 加入相应的item项
     */
    private void openItemPage(IFormView view, String subPage, HashMap<String, Object> map) {
        // The counter is incremented before use and saved after showForm. For example, the first
        // call reads "0", builds "subflex1" at position 1, and saves "1".
        int num = Integer.parseInt(this.getPageCache().get("number")) + 1;
        FormShowParameter parameter = WTCSheetUtil.showFormParameter(
            ShowType.InContainer, dynamicFlex(num, view), subPage, null, map, OperationStatus.VIEW);
        view.showForm(parameter);
        this.getPageCache().put("number", String.valueOf(num));
    }

    /**
     * 创建动态flex
     */
    private String dynamicFlex(Integer index, IFormView view) {
        Container flexPanel = (Container) view.getControl(FLEX_BATCHFLEX);
        String key = new StringBuilder(FLEX_SUBFLEX).append(index).toString();
        FlexPanelAp childFlex = getFlexPanelAp(key);
        // The new panel is inserted into batchflex at the position given by the counter, so
        // sub-forms appear in the order they were opened.
        flexPanel.insertControls(index, Collections.singletonList(childFlex.createControl()));
        return key;
    }
}
