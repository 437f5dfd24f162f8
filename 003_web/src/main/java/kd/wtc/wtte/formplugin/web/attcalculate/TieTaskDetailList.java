/*
 * Drives a list of tie-task detail rows opened with the custom parameters taskid and showtype.
 * setFilter limits the rows to one task and, for each showtype code, to a group of statuses.
 * beforeCreateListColumns uses the same codes to reorder, hide and fix columns from the order and
 * hide sets in TieTaskExportService. A wrapped data provider fills the operate column with a
 * label, and clicking it checks the person's attendance file for permission and status before the
 * details form opens. Row clicks copy the selection into the parent page cache, and exports take
 * their name from the parent's calVersion and get their first column hidden.
 */
package kd.wtc.wtte.formplugin.web.attcalculate;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeExportFileEvent;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.IListColumn;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.caltask.common.WTCCalTaskDetailEntity;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtte.business.attcalculate.TieTaskExportService;
import kd.wtc.wtte.common.constants.IAttCalculateConstants;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * 核算明细列表界面
 *
 */
public class TieTaskDetailList extends HRDataBaseList implements IAttCalculateConstants {
	private static final Log LOGGER = LogFactory.getLog(TieTaskDetailList.class);
	/**
	 * Frozen columns for showtype "4", and also for any code that no case matches.
	 */
	private static final Set<String> accountFixField = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList("operate", "tiestatus", "attperson.name", "attperson.number")));

	/**
	 * Frozen columns for showtype "1"; unlike the other sets it has no status or message column.
	 */
	private static final Set<String> successFixFiled = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList("operate", "attperson.name", "attperson.number")));

	/**
	 * Frozen columns for showtype "2", which adds exinfo to the name, number and operate columns.
	 */
	private static final Set<String> failFixFiled = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList("operate", "exinfo", "attperson.name", "attperson.number")));

	/**
	 * Showtype "3" reuses the failure set, so both views freeze exinfo.
	 */
	private static final Set<String> notAccountFixFiled = failFixFiled;

	public TieTaskDetailList() {
		super();
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		super.beforeCreateListColumns(args);
		String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
		// Without showtype, the columns stay exactly as the base class built them.
		if (showType == null) {
			return;
		}
		List<IListColumn> list = args.getListColumns();
		List<IListColumn> result = new ArrayList<>(list.size());
		// Indexes columns by field key; if two columns share a key, the later one wins.
		Map<String, IListColumn> map = new HashMap<>(list.size());
		for (IListColumn col : list) {
			map.put(col.getListFieldKey(), col);
		}

		// These starting values are the default for unknown codes and match case "4".
		List<String> listOrder = TieTaskExportService.accountOrder;
		Set<String> hideCol = TieTaskExportService.accountHideFiled;
		Set<String> fixCol = accountFixField;
		switch (showType) {
			case "4":
				listOrder = TieTaskExportService.accountOrder;
				hideCol = TieTaskExportService.accountHideFiled;
				fixCol = accountFixField;
				break;
			case "1":
				listOrder = TieTaskExportService.successOrder;
				hideCol = TieTaskExportService.successHideFiled;
				fixCol = successFixFiled;
				break;
			case "2":
				listOrder = TieTaskExportService.failOrder;
				hideCol = TieTaskExportService.failHideFiled;
				fixCol = failFixFiled;
				break;
			case "3":
				listOrder = TieTaskExportService.notAccountOrder;
				hideCol = TieTaskExportService.notAccountHideFiled;
				fixCol = notAccountFixFiled;
				break;
			default:
				break;
		}
		// The result follows listOrder only. A column whose key is not in the chosen order list is
		// dropped, and an order entry with no matching column is skipped. Example: with showtype
		// "2", a field that is in both failOrder and failHideFiled is kept in place but set
		// invisible.
		for (String field : listOrder) {
			IListColumn col = map.get(field);
			if (col != null) {
				if (fixCol.contains(field)) {
					col.setFixed(true);
				}
				if (hideCol.contains(field)) {
					col.setVisible(0);
				}
				result.add(col);
			}
		}
		args.setListColumns(result);
	}

	@Override
	public void setFilter(SetFilterEvent event) {
		super.setFilter(event);
		Long taskId = (Long) this.getView().getFormShowParameter().getCustomParam("taskid");
		// 名字有点拗口，注意一下， 这个是处理结果
		String showType = (String) this.getView().getFormShowParameter().getCustomParam("showtype");
		// Without taskid no custom filter is added, so only the base filter applies.
		if (taskId == null) {
			return;
		}

		QFilter qFilter = new QFilter("taskid", "=", taskId);
		if (showType != null) {
			switch (showType) {
				case "3":
					// Code "3" keeps rows whose status is outside every legal code, the complement
					// of code "4".
					qFilter.and(new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode()));
					break;
				case "1":
					qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code));
					break;
				case "2":
					qFilter.and(new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code));
					break;
				case "4":
					qFilter.and(new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode()));
					break;
				default:
					break;
			}
		}
		event.addCustomQFilter(qFilter);
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs e) {
		super.beforeCreateListDataProvider(e);
		// The base query runs first and then each row's operate value is overwritten with the same
		// localized label, page by page.
		e.setListDataProvider(new ListDataProvider() {
			@Override
			public DynamicObjectCollection getData(int start, int limit) {
				DynamicObjectCollection rows = super.getData(start, limit);
				for (DynamicObject row : rows) {
					row.set("operate",
							ResManager.loadKDString("查看核算详情", "TieTaskDetailList_2", "wtc-wtte-formplugin", new Object[0]));
				}
				return rows;
			}
		});
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		// Cancelling before delegating stops the platform's default link action; the custom
		// handling below replaces it.
		args.setCancel(true);
		super.billListHyperLinkClick(args);
		BillListHyperLinkClickEvent clickEvent = (BillListHyperLinkClickEvent) args.getHyperLinkClickEvent();
		Long detailId = (Long) clickEvent.getCurrentRow().getPrimaryKeyValue();
		String fieldName = args.getFieldName();
		if (HRStringUtils.equalsIgnoreCase(fieldName, "operate")) {
			// 打开核算详情编辑界面
			FormShowParameter parameter = new FormShowParameter();
			parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			parameter.setFormId("wtte_evadetails");
			WTCCalTaskDetailEntity detail = WTCTaskServiceHelper.loadWTCCalTaskDetailEntity("wtte_tie", detailId);
			// Loads attfileboid for every detail of the same task, not just the clicked row, so
			// the list passed to the details form covers the whole task.
			List<DynamicObject> detailList = WTCTaskServiceHelper.batchLoadTaskDetailDyn("wtte_tie",
					"attfileboid", detail.getTaskId(), 0L, null, null);
			List<Long> attFileBoIdSet = detailList.stream().map(ele -> ele.getLong("attfileboid"))
					.collect(Collectors.toList());
			// A file missing from this map is outside the user's permission scope. Status "-1"
			// triggers the discarded-file error below.
			Map<Long, String> attFileMap = getAttFileMap(new HashSet<>(attFileBoIdSet));
			String currentUsableStatus = attFileMap.get(detail.getAttFileBoId());

			if (currentUsableStatus == null) {
				getView().showErrorNotification(
						ResManager.loadKDString("当前查看的考勤档案对象不在你的权限范围内，请重新打开页面查看。",
								"PersonCalculateDetailEdit_0", "wtc-wtte-formplugin", new Object[0]));
				return;
			}
			if (WTCStringUtils.equals(currentUsableStatus, "-1")) {
				getView().showErrorNotification(ResManager.loadKDString("考勤档案已废弃，无法操作。",
						"SettleTaskDetailListPlugin_0", "wtc-wtte-formplugin", new Object[0]));
				return;
			}

			parameter.setCustomParam("CUS_PARAM_CURRENT_ATT_FILE_BO_ID", detail.getAttFileBoId());
			// Keeps, in detail order, the task's file ids that are permitted and not "-1". Because
			// the source is a List, a repeated boid appears more than once.
			List<Long> usableAttFileBoIds = attFileBoIdSet.stream().filter(boId -> {
				String usableStatus = attFileMap.get(boId);
				if (null == usableStatus) {
					return false;
				}
				if (WTCStringUtils.equals(usableStatus, "-1")) {
					return false;
				}
				return true;
			}).collect(Collectors.toList());
			parameter.setCustomParam("CUS_PARAM_ASC_VISIBLE_ATT_FILE_BO_ID", usableAttFileBoIds);

			Date realCalStartDate = detail.getRealCalStartDate();
			parameter.setCustomParam("CUS_PARAM_BEGIN_DATE", realCalStartDate);
			parameter.setCustomParam("CUS_PARAM_END_DATE", detail.getRealCalEndDate());
			// The page id is built from this page's id and the file id, so each file gets its own
			// details page id.
			parameter.setPageId(PersonCalculateCacheHelper.getCalDetailPageId(this.getView().getPageId(),
					detail.getAttFileBoId()));
			this.getView().showForm(parameter);
		}
	}

	/**
	 * Maps boid to usablestatus for the files the query returns. The query keeps only statuses "0"
	 * and "-1" and checks permission on field attfile of wtte_tietaskdetail in app wtte. Boids
	 * that are filtered out are simply absent from the map.
	 */
	private Map<Long, String> getAttFileMap(Set<Long> attFileBoIdSet) {
		AttFileF7QueryParam attFileF7QueryParam = new AttFileF7QueryParam();
		attFileF7QueryParam.setProperties("id,boid,number,usablestatus");
		attFileF7QueryParam.setSetBoIds(attFileBoIdSet);
		attFileF7QueryParam.setFormId("wtte_tietaskdetail");
		attFileF7QueryParam.setAppId("wtte");
		attFileF7QueryParam.setPermField("attfile");
		Set<String> usableStatus = Sets.newHashSetWithExpectedSize(2);
		usableStatus.add("0");
		usableStatus.add("-1");
		attFileF7QueryParam.setUsableStatus(usableStatus);
		List<DynamicObject> attFileBoDyList = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileF7QueryParam);
		// If two returned rows share a boid, the later row's status wins.
		Map<Long, String> attFileMap = Maps.newHashMapWithExpectedSize(attFileBoIdSet.size());
		for (DynamicObject attFileDy : attFileBoDyList) {
			attFileMap.put(attFileDy.getLong("boid"), attFileDy.getString("usablestatus"));
		}
		return attFileMap;
	}

	@Override
	public void listRowClick(ListRowClickEvent evt) {
		super.listRowClick(evt);
		// Each click serializes the selected primary keys to JSON and replaces the parent view's
		// cached idset value.
		Object[] rows = this.getSelectedRows().getPrimaryKeyValues();
		this.getView().getParentView().getPageCache().put("idset",
				JSONObject.toJSONString(TieTaskExportService.buildRowToMap(rows, "wtte_tie")));
	}

	@Override
	public void beforeExportFile(BeforeExportFileEvent env) {
		super.beforeExportFile(env);
		// Only views opened with tabap get a custom file name. The version comes from the parent
		// view's calVersion.
		Object targetKey = this.getView().getFormShowParameter().getCustomParam("tabap");
		if (null != targetKey) {
			String version = (String) this.getView().getParentView().getFormShowParameter()
					.getCustomParam("calVersion");
			env.setFileName(TieTaskExportService.getFileName(version, targetKey.toString()));
		}
	}

	@Override
	public void afterExportFile(ExportFileEvent env) {
		File file = env.getFile();
		if (file != null) {
			// Rewrites the exported workbook in place with column index 0 hidden. Any failure is
			// logged and not rethrown, so the export still goes on.
			try (FileInputStream fis = new FileInputStream(file)) {
				// 获取Excel文档
				Workbook wb = new XSSFWorkbook(fis);
				// 获取Excel文档中的第一个表单
				Sheet sheet = wb.getSheetAt(0);
				// 隐藏列
				sheet.setColumnHidden(0, true);
				// The output stream is opened only after the workbook has been fully read, because
				// opening it truncates the same file.
				FileOutputStream out1 = new FileOutputStream(file);
				wb.write(out1);
				// 关闭
				wb.close();
				out1.close();
			} catch (Throwable throwable) {
				LOGGER.error("export file error", throwable);
			}
		}
		// The base handler runs after the rewrite and so receives the file with the column already
		// hidden.
		super.afterExportFile(env);
	}
}
