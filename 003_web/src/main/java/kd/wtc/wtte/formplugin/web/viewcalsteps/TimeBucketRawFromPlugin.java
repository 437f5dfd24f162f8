/*
 * Shows raw time buckets, passed as JSON in the "data" custom parameter, as read-only rows of one
 * entry grid. beforeBindData parses the buckets and sorts the ones that have a start date by that
 * date. Buckets without a start date are kept in their original order after them.
 * setDataFormEntryRow then writes all rows in one batch. afterCreateNewData hides every column
 * from the tenth on, the first time no saved column configuration exists for the grid. A hyperlink
 * click on a row opens that row's shift in view mode.
 */
package kd.wtc.wtte.formplugin.web.viewcalsteps;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.userconfig.GridConfigDAO;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbs.common.model.jsondto.BucketJsonDto;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

public class TimeBucketRawFromPlugin extends HRDynamicFormBasePlugin implements HyperLinkClickListener {
	private static final String KEY_ENTRYENTITY = "entryentity";

	/**
	 * 首次打开时，分录列配置中从该序号起的列默认隐藏
	 */
	private static final int NEED_DEFAULT_HIDDEN_INDEX_BEGIN = 9;

	@Override
	public void registerListener(EventObject eventObject) {
		// Hyperlink clicks in the grid are routed to hyperLinkClick.
		EntryGrid entryEntity = (EntryGrid)this.getControl(KEY_ENTRYENTITY);
		entryEntity.addHyperClickListener(this);
	}

	@Override
	public void beforeBindData(EventObject eventObject) {
		super.beforeBindData(eventObject);
		IFormView view = this.getView();
		// Forces view status so the bucket rows are shown read-only.
		view.getFormShowParameter().setStatus(OperationStatus.VIEW);
		FormShowParameter formParam = view.getFormShowParameter();
		JSONArray bucketDto = (JSONArray) formParam.getCustomParam("data");
		List<BucketJsonDto> list = JSON.parseArray(bucketDto.toJSONString(), BucketJsonDto.class);

		//首次打开按照时间从小到大进行排序
		List<BucketJsonDto> timeBuckets = list.stream().filter(ob -> ob.getStartDate() != null).collect(Collectors.toList());
		// Buckets with a null start date would break the date comparator, so they are split off
		// before sorting.
		List<BucketJsonDto> nonTimeBuckets = list.stream().filter(ob -> ob.getStartDate() == null).collect(Collectors.toList());
		// Ascending by start date; for example, buckets starting at 09:00 and 08:00, plus one with
		// no start, end up ordered 08:00, 09:00, then the one with no start.
		timeBuckets.sort(Comparator.comparing(BucketJsonDto::getStartDate));
		//仍然时间未排序的布段放到最后
		timeBuckets.addAll(nonTimeBuckets);

		setDataFormEntryRow(timeBuckets);

	}

	private void setDataFormEntryRow(List<BucketJsonDto> bucketDtoList) {
		AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
		// The rows are written between beginInit and endInit, so the whole batch is loaded as
		// model initialization rather than as separate user edits.
		model.beginInit();

		// Collects every field of every row, keyed by row index, so the rows are created in one
		// batch call.
		TableValueSetter tvs = new TableValueSetter();
		// 循环赋值
		int index = 0;
		for (BucketJsonDto bucketJsonDto : bucketDtoList) {
			tvs.set("shiftid", bucketJsonDto.getShiftId(), index);
			tvs.set("shiftdate", bucketJsonDto.getShiftDate(), index);
			tvs.set("startdate", bucketJsonDto.getStartDate(), index);
			tvs.set("starttimepointsource", bucketJsonDto.getStartTimePointSource(), index);
			tvs.set("enddate", bucketJsonDto.getEndDate(), index);
			tvs.set("endtimepointsource", bucketJsonDto.getEndTimePointSource(), index);
			// The attendance item list is turned into display text by AttRecordService before it
			// is stored.
			tvs.set("atttiem", AttRecordService.genAttItemStr(bucketJsonDto.getAttitemList()), index);
			// The sequence arrives as a string and is parsed to a long.
			tvs.set("shifttimebucketseq", Long.parseLong(bucketJsonDto.getShiftTimeBucketSeq()), index);
			tvs.set("shiftsessiontype", bucketJsonDto.getShiftSessionType(), index);
			tvs.set("datetype", bucketJsonDto.getDateType(), index);
			tvs.set("dateattribute", bucketJsonDto.getDateAttribute(), index);
			tvs.set("punchcardtag", bucketJsonDto.getPunchCardTag(), index);
			tvs.set("attendancebilltag", bucketJsonDto.getAttendanceBillTag(), index);
			tvs.set("attendancestatus", getList2string(bucketJsonDto.getAttendanceStatus()), index);
			tvs.set("shifttimeprop", bucketJsonDto.getShiftTimeProp(), index);
			tvs.set("timebucketlabellist", getList2string(bucketJsonDto.getTimeBucketLabelList()), index);
			tvs.set("absencebillstate", bucketJsonDto.getAbsenceBillState(), index);
			tvs.set("travelbillstate", bucketJsonDto.getTravelBillState(), index);

			index++;
		}
		// Creates all rows at once, then refreshes the grid so it shows them.
		model.batchCreateNewEntryRow(KEY_ENTRYENTITY, tvs);
		this.getView().updateView(KEY_ENTRYENTITY);
		model.endInit();
	}

	@Override
	public void afterCreateNewData(EventObject event) {
		super.afterCreateNewData(event);
		GridConfigDAO gridConfigDAO = new GridConfigDAO();
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		// Reads any column settings already saved for this form's entry grid.
		List<GridConfigurationRow> cachedGridRowSets = gridConfigDAO.getGridConfig(showParameter.getFormId(),
				KEY_ENTRYENTITY);
		//如果存在已经被设置的隐藏信息，则不再设置默认隐藏项
		if (WTCCollections.isEmpty(cachedGridRowSets)) {
//			数据库删除用户配置的默认列信息
			gridConfigDAO.deleteGridConfig(showParameter.getFormId(), KEY_ENTRYENTITY);
//			列超过9个的隐藏
			List<GridConfigurationRow> setRows = GridConfigRenderUtils.getFieldApInfo(this.getView(),
					showParameter.getFormId(), KEY_ENTRYENTITY);
			// Only grids with more than nine columns change; for example, 14 columns hide indexes
			// 9 to 13 (five columns). The saved config makes later opens skip this block.
			if (WTCCollections.isNotEmpty(setRows) && setRows.size() > NEED_DEFAULT_HIDDEN_INDEX_BEGIN) {
				for (int i=NEED_DEFAULT_HIDDEN_INDEX_BEGIN; i<setRows.size(); i++){
					setRows.get(i).setHide(true);
				}
				gridConfigDAO.saveGridConfig(showParameter.getFormId(), KEY_ENTRYENTITY, setRows);
			}
		}
	}

	/**
	 * Joins the values, putting a comma after each one; for example ["A","B"] gives "A,B," and a
	 * null or empty list gives "".
	 */
	private static String getList2string(List<String> stringList) {
		StringBuilder str = new StringBuilder();
		if (null == stringList || stringList.isEmpty()) {
			return str.toString();
		}
		for (String status : stringList) {
			str.append(status).append(',');
		}
		return str.toString();
	}

	@Override
	public void hyperLinkClick(HyperLinkClickEvent args) {
		int rowId = args.getRowIndex();
		DynamicObjectCollection entryentity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
		// The row index from the click event picks the entry row, whose shiftid reference supplies
		// the primary key of the shift to open.
		DynamicObject dynamicObject = entryentity.get(rowId);
		DynamicObject shiftid = dynamicObject.getDynamicObject("shiftid");
		Object pkValue = shiftid.getPkValue();
		showFormParameter(pkValue);
	}

	private void showFormParameter(Object pkValue) {

		BillShowParameter billShowParameter = new BillShowParameter();
		// Opens the shift bill read-only in a new main tab, with "wtp" as the app used for the
		// permission check.
		billShowParameter.setFormId("wtbd_shift");
		billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		billShowParameter.setStatus(OperationStatus.VIEW);
		billShowParameter.setBillStatus(BillOperationStatus.VIEW);
		billShowParameter.setCustomParam("checkRightAppId","wtp");
		billShowParameter.setPkId(pkValue);
		this.getView().showForm(billShowParameter);
	}

}
