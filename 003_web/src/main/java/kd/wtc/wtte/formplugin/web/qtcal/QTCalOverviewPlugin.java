/*
 * Shows a summary of a quota calculation task as label counts: total, succeeded, failed, executed
 * and not run files. Clicking "viewdetail" opens the detail log with the "accounttab" tab in a
 * target view, then closes this form. The target is the page named by the "parentPageId" custom
 * parameter if it still exists, otherwise the parent view. Closing this form also closes the page
 * named by "parentPageId", when there is one.
 */
package kd.wtc.wtte.formplugin.web.qtcal;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskEntity;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.task.common.WTCTaskEntity;
import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;
import kd.wtc.wtbs.business.util.QTAccountModeHelper;
import kd.wtc.wtte.business.qt.QTCalculateService;

public class QTCalOverviewPlugin extends HRDynamicFormBasePlugin{

	private static final Log LOGGER = LogFactory.getLog(QTCalOverviewPlugin.class);

	@Override
	public void registerListener(EventObject even) {
		super.registerListener(even);
		Label label = this.getControl("viewdetail");
		label.addClickListener(this);
	}

	@Override
	public void beforeBindData(EventObject even) {
		super.beforeBindData(even);
		Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
		WTCCalTaskEntity wtcTaskEntity = WTCTaskServiceHelper
				.loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
		// The executed count is derived as succeeded plus failed; for example, 8 succeeded and 2
		// failed give 10.
		buildData("allnum",wtcTaskEntity.getTotalAttFile());
		buildData("oknum",wtcTaskEntity.getSucceedAttFile());
		buildData("failnum",wtcTaskEntity.getFailedAttFile());
		buildData("runnum", wtcTaskEntity.getSucceedAttFile()+wtcTaskEntity.getFailedAttFile());
		buildData("halfnum",wtcTaskEntity.getNotRunAttFile());
	}

	/**
	 * Writes the number as text into the label whose key is given; the label must exist on the
	 * form.
	 */
	private void buildData(String key,int number) {

		Label allLabel = this.getView().getControl(key);
		allLabel.setText(String.valueOf(number));
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Object source = evt.getSource();
		if (evt.getSource() instanceof Label && "viewdetail".equals(((Label) source).getKey())) {
			Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
			// A missing or zero task id shows a tip and opens nothing.
			if (HRObjectUtils.isEmpty(taskId) || taskId == 0) {
				this.getView().showTipNotification(
						ResManager.loadKDString("核算任务未创建", "CalculateResultList_3", "wtc-wtte-formplugin"));
				return;
			}
			IFormView showFormView = getShowFormView();
			WTCTaskEntity wtcTaskEntity = WTCTaskServiceHelper
					.loadTaskByTaskId("wtte_qttie", taskId, WTCTaskRepository.NO_CUSTOM_CONDITION);
			// The account mode is worked out from the task version and id. It decides which detail
			// list the log view shows.
			String accountMode = QTAccountModeHelper
					.judgeAccountModeByVersion(wtcTaskEntity.getVersion(), taskId);
			QTCalculateService.showQTCalculateLog(taskId, accountMode, "accounttab", wtcTaskEntity.getVersion(),
					showFormView);
			// Pushes the commands queued on the target view to the client, then closes this form,
			// which runs beforeClosed.
			this.getView().sendFormAction(showFormView);
			this.getView().close();

		}
	}

	@Override
	public void beforeClosed(BeforeClosedEvent even) {
		super.beforeClosed(even);
		// Any error is logged and not rethrown, so this form still closes.
		try {
			String parentViewPageId = (String) this.getView().getFormShowParameter().getCustomParam("parentPageId");
			if (HRStringUtils.isEmpty(parentViewPageId)) {
				return;
			}
			IFormView parentView = this.getView().getView(parentViewPageId);
			if(parentView == null){
				return;
			}
			parentView.invokeOperation("close");
			this.getView().sendFormAction(parentView);
		} catch (Exception e) {
			LOGGER.error("CalOverviewPlugin close parent view error ", e);
		}
	}

	/**
	 * Fallback order is: the page named by "parentPageId" if it exists, then the parent view. If
	 * an exception occurs, this form's own view is returned.
	 */
	private IFormView getShowFormView(){
		try {
			String parentViewPageId = (String) this.getView().getFormShowParameter().getCustomParam("parentPageId");
			if (HRStringUtils.isEmpty(parentViewPageId)) {
				return this.getView().getParentView();
			}
			IFormView parentView = this.getView().getView(parentViewPageId);
			if(parentView != null){
				return parentView;
			}
			return this.getView().getParentView();
		} catch (Exception e) {
			LOGGER.error("CalOverviewPlugin getShowFormView error ", e);
			return this.getView();
		}
	}
}
