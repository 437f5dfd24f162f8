/*
 * Builds a read-only view of one calculation phase and step, with up to ten rule slots, from the
 * JSON array passed in the "paralist" custom parameter. beforeBindData hides every panel first,
 * then writes the phase and step names. For each entry it calls setRuleInfo, which fills numbered
 * slots in order using the shared counter usedRuleSlots. Each slot stores the rule's form id and
 * version id in hidden model fields. click reads those fields back to open the matching rule bill
 * in a new tab.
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

public class QuotaPhaseWithStepFromPlugin extends AbstractListPlugin {
	private static final String KEY_RULENAME = "rulename";
	private static final String FLEX_PHASEFLEX = "phaseflex";
	private static final String FLEX_FLEXPANELAP = "flexpanelap";
	private static final String KEY_RULEVID = "rulevid";
	private static final String KEY_RULESOURCE = "rulesource";
	/**
	 * Number of rule slots on the form; the controls rulenameN, flexpanelapN, totalrulenameN,
	 * flmedtN, rulesourceN and rulevidN exist for N from 1 to this value.
	 */
	private static final int MAX_TIME_SEQ_NUM = 10;
	/**
	 * Count of slots already filled across all paralist entries, so the rules of later entries go
	 * on after those of earlier ones; it is reset before each bind.
	 */
	private int usedRuleSlots = 0;
	@Override
	public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		// Every slot label gets a listener up front, because which slots will hold a rule is known
		// only once the data is bound.
		for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
			Label label = this.getView().getControl(KEY_RULENAME + i);
			label.addClickListener(this);
		}
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		// Everything starts hidden; only a nonblank phase name or a found rule makes a panel
		// visible again.
		getView().setVisible(Boolean.FALSE, FLEX_PHASEFLEX);
		for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
			getView().setVisible(Boolean.FALSE, FLEX_FLEXPANELAP + i);
		}
		JSONArray jsonArray = (JSONArray)this.getView().getFormShowParameter().getCustomParam("paralist");
		usedRuleSlots = 0;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			if (jsonObject != null) {
				Map<String,Object> resultMap = WTCMaps.JsonToMap(jsonObject);
				IDataModel dataModel = this.getModel();

				Object phaseName = resultMap.get("phasename");
				// The phase row appears only when some entry carries a nonblank phase name.
				if (phaseName != null && HRStringUtils.isNotEmpty(phaseName.toString())) {
					getView().setVisible(Boolean.TRUE, FLEX_PHASEFLEX);
					dataModel.setValue("phase", phaseName);
				}

				// Each entry overwrites the step field, so the last non-null entry's step name is
				// the one shown.
				String stepName = (String) resultMap.get("stepname");
				dataModel.setValue("step",stepName);

				setRuleInfo(i, resultMap, dataModel);
			}
		}
	}

	private void setRuleInfo(int index,Map<String,Object> resultMap,IDataModel dataModel) {
		DynamicObject dynamicObject = null;
		String modifyTime = "";
		String ruleSource = "";
		// First free slot, numbered from 1; for example, if three slots are already used this
		// starts at 4.
		int num = usedRuleSlots + 1;
		Object ruleObject = resultMap.get(KEY_RULEVID);
		if (Objects.isNull(ruleObject)) {
			return;
		}

		// Ids and sources are comma-separated lists paired by position: the i-th id is looked up
		// in the form named by the i-th source.
		String[] ruleIdList = HRStringUtils.split(String.valueOf(ruleObject), ",");
		String[] ruleSourceList = HRStringUtils.split(String.valueOf(resultMap.get(KEY_RULESOURCE)), ",");
		int i = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (String ruleStr : ruleIdList) {
			// Once slot 10 is filled, the remaining ids of this and every later entry are dropped.
			if (num > MAX_TIME_SEQ_NUM) break;
			long ruleVId = Long.parseLong(ruleStr);
			ruleSource = ruleSourceList[i];
			i++;

			dynamicObject = ViewCalStepsHelper.queryRuleInfo(ruleSource, ruleVId);
			// A rule that is not found still takes a slot and keeps its id and source, but its
			// panel stays hidden.
			if (dynamicObject != null) {
				//获取表格的中文名
				MainEntityType entryType = MetadataServiceHelper.getDataEntityType(ruleSource);
				Date modifyTimeDate = dynamicObject.getDate("modifytime");
				modifyTime = sdf.format(modifyTimeDate);

				// The slot title is the display name of the rule's form metadata, and the label
				// shows the rule's own name.
				dataModel.setValue("totalrulename" + num,entryType.getDisplayName().getLocaleValue());
				Label label = this.getView().getControl(KEY_RULENAME + num);
				label.setText(dynamicObject.getString("name"));
				dataModel.setValue("flmedt" + num,modifyTime);
				getView().setVisible(Boolean.TRUE, FLEX_FLEXPANELAP + num);
			}
			// These hidden per-slot fields are what click uses to open the rule.
			dataModel.setValue(KEY_RULESOURCE + num,ruleSource);
			dataModel.setValue(KEY_RULEVID + num,ruleVId);
			num++;
			usedRuleSlots++;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control)evt.getSource();
		// The clicked label is matched to its slot by the number suffix on its key.
		for (int i = 1; i <= MAX_TIME_SEQ_NUM; i++) {
			if (StringUtils.equals(KEY_RULENAME + i,source.getKey())) {
				DynamicObject dynamicObject = this.getModel().getDataEntity();
				String ruleSource = (String)dynamicObject.get(KEY_RULESOURCE + i);
				Long ruleVId = (Long)dynamicObject.get(KEY_RULEVID + i);
				BillShowParameter billShowParameter = new BillShowParameter();
				billShowParameter.setFormId(ruleSource);
				billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
				billShowParameter.setStatus(OperationStatus.VIEW);
				billShowParameter.setBillStatus(BillOperationStatus.VIEW);
				// Opens the rule form given by the slot's stored source, with the slot's version
				// id as primary key, read-only in a new main tab; "wtp" is passed as the app used
				// for the permission check.
				billShowParameter.setCustomParam("checkRightAppId","wtp");
				billShowParameter.setPkId(ruleVId);
				this.getView().showForm(billShowParameter);
				break;
			}
		}
	}

}
