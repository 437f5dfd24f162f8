/*
 * Fills a read-only form describing one calculation step. It reads the "paralist" parameter, shows
 * the phase and step names, and for each entry that names a rule version looks up that rule, fills
 * a numbered panel and keeps the rule's form id and version id on the model. beforeBindData hides
 * every phase and rule panel first, so only the panels filled in by setRuleInfo reappear.
 * registerListener wires clicks on the rulename1 to rulename3 labels. click then reads the ids
 * stored under the same suffix and opens that rule read-only.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtte.business.viewcalsteps.ViewCalStepsHelper;

/**
 * 计算步骤+阶段分组动态表单插件
 */
public class PhaseWithStepFromPlugin extends AbstractListPlugin {
    private static final String KEY_RULENAME = "rulename";
    private static final String FLEX_PHASEFLEX = "phaseflex";
    private static final String FLEX_FLEXPANELAP = "flexpanelap";
    private static final String KEY_RULEVID = "rulevid";
    private static final String KEY_RULESOURCE = "rulesource";

    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        // Suffixes 1 to 3 match the labels that click checks, so a rule shown under a higher
        // suffix gets no click listener.
        for (int i = 1; i <= 3; i++) {
            Label label = this.getView().getControl(KEY_RULENAME + i);
            label.addClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 设置阶段不显示
        this.getView().setVisible(Boolean.FALSE, FLEX_PHASEFLEX);
        // 规则面板1-10不显示
        for (int i = 1; i <= 10; i++) {
            this.getView().setVisible(Boolean.FALSE, FLEX_FLEXPANELAP + i);
        }

        // 设置前端值
        JSONArray jsonArray = (JSONArray) this.getView().getFormShowParameter().getCustomParam("paralist");

        // Entry i of paralist fills the controls with suffix i+1, so entry 0 goes to rulename1 and
        // flexpanelap1. A null entry is skipped and its suffix stays empty. Phase and step are
        // single fields, so each entry overwrites them and the last entry that sets them wins.
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject != null) {
                // json对象转map
                Map<String, Object> resultMap = WTCMaps.JsonToMap(jsonObject);
                IDataModel dataModel = this.getModel();
                //阶段
                Object phaseName = resultMap.get("phasename");
                // A missing or empty phase name leaves the phase panel hidden and the phase field
                // unchanged.
                if (phaseName != null && HRStringUtils.isNotEmpty(phaseName.toString())) {
                    this.getView().setVisible(Boolean.TRUE, FLEX_PHASEFLEX);
                    dataModel.setValue("phase", phaseName);
                }
                //步骤名称
                String stepName = (String) resultMap.get("stepname");
                dataModel.setValue("step", stepName);

                setRuleInfo(i, resultMap, dataModel);
            }
        }
    }

    /**
     * Fills the rule slot with suffix index+1 and does nothing when rulevid is absent. The source
     * and version id are stored even when the query finds no rule, but the panel then stays
     * hidden.
     */
    private void setRuleInfo(int index, Map<String, Object> resultMap, IDataModel dataModel) {
        DynamicObject dynamicObject = null;
        String modifyTime = "";
        String ruleSource = "";
        int i = index + 1;
        // Going through String.valueOf lets Long.parseLong accept a number or a string, so both
        // 123 and "123" give 123L. rulesource is read whenever rulevid is present.
        if (!Objects.isNull(resultMap.get(KEY_RULEVID))) {
            //规则ID
            long ruleVId = Long.parseLong(String.valueOf(resultMap.get(KEY_RULEVID)));
            //规则标识
            ruleSource = resultMap.get(KEY_RULESOURCE).toString();
            dynamicObject = ViewCalStepsHelper.queryRuleInfo(ruleSource, ruleVId);

            if (dynamicObject != null) {
                // The rule source is used as the entity number, so its metadata display name
                // titles the panel, while the rule row's own name goes on the clickable label.
                MainEntityType entryType = MetadataServiceHelper.getDataEntityType(ruleSource);
                Date modifyTimeDate = dynamicObject.getDate("modifytime");
                // Modify time is stored as text in year-month-day hour:minute:second form with a
                // 24-hour clock.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                modifyTime = sdf.format(modifyTimeDate);

                /* 动态表单赋值 */
                dataModel.setValue("totalrulename" + i, entryType.getDisplayName().getLocaleValue());
                Label label = this.getView().getControl(KEY_RULENAME + i);
                label.setText(dynamicObject.getString("name"));
                dataModel.setValue("flmedt" + i, modifyTime);
                this.getView().setVisible(Boolean.TRUE, FLEX_FLEXPANELAP + i);
            }
            //规则-规则标识+ID
            dataModel.setValue(KEY_RULESOURCE + i, ruleSource);
            dataModel.setValue(KEY_RULEVID + i, ruleVId);
        }

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        for (int i = 1; i <= 3; i++) {
            // The clicked key's suffix selects which rulesource and rulevid fields to read.
            if (StringUtils.equals(KEY_RULENAME + i, source.getKey())) {
                DynamicObject dynamicObject = this.getModel().getDataEntity();
                String ruleSource = (String) dynamicObject.get(KEY_RULESOURCE + i);
                Long ruleVId = (Long) dynamicObject.get(KEY_RULEVID + i);
                // Opens the rule's own form by entity number and primary key in a new main tab, in
                // view status as both form and bill, so the rule cannot be edited from here.
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setFormId(ruleSource);
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                billShowParameter.setStatus(OperationStatus.VIEW);
                billShowParameter.setBillStatus(BillOperationStatus.VIEW);
                billShowParameter.setCustomParam("checkRightAppId", "wtp");
                billShowParameter.setPkId(ruleVId);
                this.getView().showForm(billShowParameter);
                break;
            }
        }
    }
}
