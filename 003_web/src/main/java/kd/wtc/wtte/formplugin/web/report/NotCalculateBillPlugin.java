/*
 * Shows, in separate tabs, embedded lists of leave, overtime, business-trip and supplementary-sign
 * bills. The lists are limited by criteria passed in as JSON through the "billfilter" custom
 * parameter. The initialize method turns those criteria into three QFilter lists because the bill
 * entities name the same conditions by different fields. Each tab's list is opened only the first
 * time it is needed, and a checkbox field in the model records that it has been loaded. When an
 * embedded list closes, its callback closes this whole form.
 */
package kd.wtc.wtte.formplugin.web.report;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.web.DataBaseEditService;
import kd.wtc.wtte.common.model.BillQFilterModel;

public class NotCalculateBillPlugin extends HRDynamicFormBasePlugin implements TabSelectListener {
	/**
	 * Used for both the overtime tab and the business-trip tab.
	 */
	private final List<QFilter> billFilter = Lists.newArrayListWithExpectedSize(16);
	/**
	 * Conditions here point at fields of the wtpm_supplesignentry entry, and no company condition
	 * is ever added.
	 */
	private final List<QFilter> suppleSignBillFilter = Lists.newArrayListWithExpectedSize(16);
	/**
	 * Person is matched on vacapersonid instead of attperson.
	 */
	private final List<QFilter> vacationBillFilter = Lists.newArrayListWithExpectedSize(16);



	@Override public void registerListener(EventObject eventObject) {
		super.registerListener(eventObject);
		Tab tab = this.getView().getControl("tabbillap");
		tab.addTabSelectListener(this);

	}

	@Override
	public void initialize() {
		super.initialize();
		FormShowParameter formShowParameter = this.getView().getFormShowParameter();
		// The parameter must hold a JSON-serialised BillQFilterModel.
		String evaBillFilterString = (String) formShowParameter.getCustomParam("billfilter");
		BillQFilterModel billQFilterModel = JSON.parseObject(evaBillFilterString, BillQFilterModel.class);
		// Keeps bills audited after the given date, plus bills not yet audited. For example, with
		// a date of the 10th, bills audited on the 12th or never audited remain. The same QFilter
		// instance is shared by all three lists.
		QFilter auditDateQFilter =new QFilter("auditdate",">",billQFilterModel.getAuditDate());
		auditDateQFilter.or("auditdate","is null",null);
		billFilter.add(auditDateQFilter);
		suppleSignBillFilter.add(auditDateQFilter);
		vacationBillFilter.add(auditDateQFilter);
		// A set adds an "in" condition only when it is non-null and non-empty, so an empty set
		// leaves that dimension unrestricted instead of matching nothing.
		if (billQFilterModel.getAdminOrgSet() != null && !billQFilterModel.getAdminOrgSet().isEmpty()) {
			billFilter.add(new QFilter("emp.adminorg","in",billQFilterModel.getAdminOrgSet()));
			vacationBillFilter.add(new QFilter("emp.adminorg","in",billQFilterModel.getAdminOrgSet()));
			suppleSignBillFilter.add(new QFilter("wtpm_supplesignentry.adminorgid","in",billQFilterModel.getAdminOrgSet()));

		}
		if (billQFilterModel.getCompanySet() != null && !billQFilterModel.getCompanySet().isEmpty()) {
			billFilter.add(new QFilter("emp.company","in",billQFilterModel.getCompanySet()));
			vacationBillFilter.add(new QFilter("emp.company","in",billQFilterModel.getCompanySet()));

		}
		if (billQFilterModel.getOrgSet() != null && !billQFilterModel.getOrgSet().isEmpty()) {
			billFilter.add(new QFilter("org","in",billQFilterModel.getOrgSet()));
			vacationBillFilter.add(new QFilter("org","in",billQFilterModel.getOrgSet()));
			suppleSignBillFilter.add(new QFilter("wtpm_supplesignentry.org","in",billQFilterModel.getOrgSet()));

		}
		if (billQFilterModel.getAttPersonSet() != null && !billQFilterModel.getAttPersonSet().isEmpty()) {
			billFilter.add(new QFilter("attperson","in",billQFilterModel.getAttPersonSet()));
			vacationBillFilter.add(new QFilter("vacapersonid","in",billQFilterModel.getAttPersonSet()));
			suppleSignBillFilter.add(new QFilter("wtpm_supplesignentry.attperson","in",billQFilterModel.getAttPersonSet()));
		}
	}

	/**
	 * Loads the leave list before data binding, so that tab is filled without the user selecting
	 * it.
	 */
	@Override public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		showTabList("wtte_leaveapply_ex", "tabvacationap", "checkboxvacation", vacationBillFilter);
	}

	@Override public void tabSelected(TabSelectEvent event) {
		String tabKey = event.getTabKey();
		// Unknown tab keys are ignored.
		switch (tabKey) {
		case "tabvacationap":
			showTabList("wtte_leaveapply_ex", "tabvacationap", "checkboxvacation", vacationBillFilter);
			break;
		case "tabotbillap":
			showTabList("wtte_overtimeapply_ex", "tabotbillap", "checkboxot", billFilter);
			break;
		case "tabtravelap":
			showTabList("wtte_busitripbill_ex", "tabtravelap", "checkboxtravel", billFilter);
			break;
		case "tabreissueap":
			showTabList("wtte_suppleapply_ex", "tabreissueap", "checkboxreissue", suppleSignBillFilter);
			break;
		default:
			break;
		}
	}

	/**
	 * The billFilter parameter shadows the field of the same name, so the caller's list is the one
	 * applied.
	 */
	private void showTabList(String entityNumber, String targetKey, String checkBox, List<QFilter> billFilter) {
		// The checkbox acts as a loaded flag. Once it is true, selecting the same tab again opens
		// nothing, which prevents a second list from being stacked into the container.
		boolean hasShow = this.getModel().getDataEntity().getBoolean(checkBox);
		if (!hasShow) {
			ListShowParameter listShowParameter = DataBaseEditService.getListShowParameter(entityNumber, null, ShowType.InContainer);
			listShowParameter.getOpenStyle().setTargetKey(targetKey);
			if (!billFilter.isEmpty()) {
				listShowParameter.setListFilterParameter(new ListFilterParameter(billFilter, null));
			}
			// The action id "notevabill" is what closedCallBack checks to close this form.
			listShowParameter.setCloseCallBack(new CloseCallBack(this, "notevabill"));
			this.getView().showForm(listShowParameter);
			this.getModel().setValue(checkBox, true);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent event) {
		super.closedCallBack(event);
		String actionId = event.getActionId();
		// Closing any one embedded list closes the whole form, including the other tabs.
		if ("notevabill".equals(actionId)) {
			this.getView().close();
		}
	}
}
