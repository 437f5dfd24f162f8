/*
 * Shows quota original values read-only. afterBindData forces view status, parses the "data"
 * custom parameter into quota buckets and passes them to setDataFormEntryRow. That method writes
 * one entryentity row per bucket, taken from the bucket's first attendance item. The form id
 * decides which dates appear: the carry-over form gets only a use end date moved forward one day,
 * while any other form gets formatted use dates and raw generation dates.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;

import java.math.RoundingMode;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.OperationStatus;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.model.jsondto.QuotaAttitemJsonDto;
import kd.wtc.wtbs.common.model.jsondto.QuotaBucketJsonDto;

/**
 * 额度原始值 显示form
 */
public class QuotaAttitemValueRawFromPlugin extends HRDynamicFormBasePlugin {

    @Override
    public void afterBindData(EventObject eventObject) {
        IFormView view = this.getView();
        // 查看状态
        view.getFormShowParameter().setStatus(OperationStatus.VIEW);
        FormShowParameter formParam = view.getFormShowParameter();
        String billFormId = formParam.getFormId();
        // 是否是结转
        boolean isCarryOver = HRStringUtils.equals(billFormId, "wtte_quotaattvaluecarry");
        // 获取额度 DTO
        JSONArray bucketDto = (JSONArray) formParam.getCustomParam("data");
        // Serializing and parsing again turns the raw JSON array into typed bucket objects.
        List<QuotaBucketJsonDto> list = JSONArray.parseArray(bucketDto.toJSONString(), QuotaBucketJsonDto.class);
        // 将信息存入动态表单 ,isCarryOver 是否是结转
        setDataFormEntryRow(list, isCarryOver);
    }

    private void setDataFormEntryRow(List<QuotaBucketJsonDto> list, boolean isCarryOver) {
        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        // Rows are collected in one TableValueSetter inside beginInit and endInit, and the entry
        // is created in a single batch call.
        model.beginInit();
        TableValueSetter tvs = new TableValueSetter();
        int index = 0;
        String num = "0";
        // Each bucket yields the row at position index and shows only the first item of its quota
        // item list, so each bucket needs at least one item.
        for (QuotaBucketJsonDto bucketDto : list) {
            // 获取第一个原始因子
            QuotaAttitemJsonDto attitemJsonDto = bucketDto.getQuotaAttitemList().get(0);
            // 获取因子 ID
            long attitemId = attitemJsonDto.getAttitemId();
            // The page cache key number is set to "0" on every pass.
            this.getPageCache().put("number", num);

            tvs.set("atttiem", attitemId, index);
            // The value is rounded half-up to six decimals and written without an exponent, so
            // 1.2345675 becomes "1.234568" and 2 becomes "2.000000".
            tvs.set("value", attitemJsonDto.getItemValue().setScale(6, RoundingMode.HALF_UP).toPlainString(), index);
            if (isCarryOver) {
                // Carry-over rows show the day after the use end date.
                tvs.set("useenddate", HRDateTimeUtils.addDay(attitemJsonDto.getUseEndDate(), 1L), index);
            } else {
                Date userStartDate = attitemJsonDto.getUseStartDate();
                Date userEndDate = attitemJsonDto.getUseEndDate();
                // A null date shows as "-" instead of an empty cell.
                tvs.set("useenddate", userEndDate == null ? "-" : HRDateTimeUtils.format(userEndDate, "yyyy-MM-dd"), index);
                tvs.set("usestartdate", userStartDate == null ? "-" : HRDateTimeUtils.format(userStartDate, "yyyy-MM-dd"), index);
                tvs.set("genenddate", attitemJsonDto.getGenEndDate(), index);
                tvs.set("genstartdate", attitemJsonDto.getGenStartDate(), index);
            }

            index++;
        }

        // Rows exist only after the batch create, and the entry control is refreshed before
        // initialization ends.
        model.batchCreateNewEntryRow("entryentity", tvs);
        this.getView().updateView("entryentity");
        model.endInit();
    }
}
