/*
 * Holds the column layout for exporting accounting task details: a field key to caption map, the
 * column order and hidden columns for each of the four tabs, status filters to pick rows per tab,
 * and the helpers that build export file names. All tables are static and filled once in the
 * static initializer, so callers only read them. getFileName and getQtFileName differ only in the
 * leading caption and share getTabName. buildRowToMap loads task detail records by primary key and
 * reduces each one to a map of reference IDs.
 */
package kd.wtc.wtte.business.attcalculate;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.caltask.common.tie.TieDetailStatus;
import kd.wtc.wtbs.business.helper.WTCTaskServiceHelper;
import kd.wtc.wtte.common.constants.ExportTaskConstants;

/**
 * 核算任务导出
 */
public class TieTaskExportService implements ExportTaskConstants {
  /**
   * Logger for this class.
   */
  private static final Log LOGGER = LogFactory.getLog(TieTaskExportService.class);

  /**
   * Resource project name passed to every ResManager.loadKDString call here.
   */
  public static final String PROPERTIES = "wtc-wtte-business";
  //日期类型的字段
  public static final Set<String> DATE_FIELDS = Sets.newHashSet("accountto", "lockto", "attfile.bsed", "attfile.bsled",
      "realcalstartdate", "realcalenddate");

  /**
   * Selects details whose tiestatus equals the success code.
   */
  public static final QFilter SUCCESS_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.SUCCESS.code);
  public static final QFilter FAIL_FILTER = new QFilter("tiestatus", "=", TieDetailStatus.FAIL.code);
  /**
   * ACCOUNT_FILTER and NOT_ACCOUNT_FILTER use the same legal status code list with "in" and "not
   * in", so they split details by whether the status is one of those codes.
   */
  public static final QFilter ACCOUNT_FILTER = new QFilter("tiestatus", "in", TieDetailStatus.allLegalStatusCode());
  public static final QFilter NOT_ACCOUNT_FILTER = new QFilter("tiestatus", "not in", TieDetailStatus.allLegalStatusCode());

  /**
   * Field key to column caption; a plain HashMap filled in the static block, so iterating it gives
   * no column order, and the order lists carry that instead.
   */
  public static final Map<String, String> EXPORT_FILE = Maps.newHashMap();
  /**
   * Holds only "accountto" and "lockto".
   */
  public static final Set<String> notExit;
  /**
   * Column order for the accounttab export: tiestatus comes right after operate.
   */
  public static final List<String> accountOrder;
  /**
   * Same as accountOrder, except tiestatus sits after allowreaccounttime.
   */
  public static final List<String> successOrder;
  /**
   * Holds exactly the same sequence as successOrder.
   */
  public static final List<String> failOrder;
  /**
   * Unlike the other orders, it has no tiestatus, realcalstartdate or realcalenddate column.
   */
  public static final List<String> notAccountOrder;

  //初始化隐藏字段
  public static final Set<String> accountHideFiled;
  /**
   * successHideFiled and failHideFiled point to the same set instance as accountHideFiled.
   */
  public static final Set<String> successHideFiled;
  public static final Set<String> failHideFiled;
  /**
   * It omits attfile.affiliateadminorg.name and attfile.empgroup.name, which the other three
   * hidden sets include, so those two columns stay visible on the notaccounttab export.
   */
  public static final Set<String> notAccountHideFiled;

  /**
   * Comma-separated list of property names to select.
   */
  public static final String WTTE_INFO_PROPERTIES = "id,fileboid,accountto,lockto";

  static {
    // Captions are resolved once, when the class is initialized, and then reused by every export
    // rather than looked up per request.
    EXPORT_FILE.put("attperson.name", ResManager.loadKDString("姓名", "TieTaskExportService_0", PROPERTIES));
    EXPORT_FILE.put("attperson.number", ResManager.loadKDString("工号", "TieTaskExportService_1", PROPERTIES));
    EXPORT_FILE.put("attfile.number", ResManager.loadKDString("档案编号", "TieTaskExportService_2", PROPERTIES));
    EXPORT_FILE.put("org.name", ResManager.loadKDString("考勤管理组织", "TieTaskExportService_3", PROPERTIES));
    EXPORT_FILE.put("attfile.empgroup.name", ResManager.loadKDString("考勤人员组", "TieTaskExportService_4", PROPERTIES));
    EXPORT_FILE.put("attfile.affiliateadminorg.name", ResManager.loadKDString("挂靠行政组织", "TieTaskExportService_5", PROPERTIES));
    EXPORT_FILE.put("attfile.company.name", ResManager.loadKDString("所属公司", "TieTaskExportService_6", PROPERTIES));
    EXPORT_FILE.put("attfile.adminorg.name", ResManager.loadKDString("所属行政组织", "TieTaskExportService_7", PROPERTIES));
    EXPORT_FILE.put("attfile.job.name", ResManager.loadKDString("职位", "TieTaskExportService_8", PROPERTIES));
    EXPORT_FILE.put("attfile.position.name", ResManager.loadKDString("岗位", "TieTaskExportService_9", PROPERTIES));
    EXPORT_FILE.put("attfile.managingscope.name", ResManager.loadKDString("所属管理范围", "TieTaskExportService_10", PROPERTIES));
    EXPORT_FILE.put("attfile.agreedlocation.name", ResManager.loadKDString("协议工作地", "TieTaskExportService_11", PROPERTIES));
    EXPORT_FILE.put("attfile.dependencytype.name", ResManager.loadKDString("属地员工类别", "TieTaskExportService_12", PROPERTIES));
    EXPORT_FILE.put("attfile.workplace.name", ResManager.loadKDString("考勤地点", "TieTaskExportService_13", PROPERTIES));

    // DATE_FIELDS holds these dates together with realcalstartdate and realcalenddate, which lets
    // callers tell which values need date formatting.
    EXPORT_FILE.put("accountto", ResManager.loadKDString("已核算至", "TieTaskExportService_14", PROPERTIES));
    EXPORT_FILE.put("lockto", ResManager.loadKDString("已锁定至", "TieTaskExportService_15", PROPERTIES));
    EXPORT_FILE.put("attfile.bsed", ResManager.loadKDString("档案生效日期", "TieTaskExportService_16", PROPERTIES));
    EXPORT_FILE.put("attfile.bsled", ResManager.loadKDString("档案失效日期", "TieTaskExportService_17", PROPERTIES));
    EXPORT_FILE.put("atttag.attendstatus", ResManager.loadKDString("考勤状态", "TieTaskExportService_18", PROPERTIES));
    EXPORT_FILE.put("tiestatus", ResManager.loadKDString("核算状态", "TieTaskExportService_19", PROPERTIES));
    EXPORT_FILE.put("realcalstartdate", ResManager.loadKDString("实际核算开始日期", "TieTaskExportService_20", PROPERTIES));
    EXPORT_FILE.put("realcalenddate", ResManager.loadKDString("实际核算结束日期", "TieTaskExportService_21", PROPERTIES));
    EXPORT_FILE.put("exinfo", ResManager.loadKDString("异常原因", "TieTaskExportService_22", PROPERTIES));

    // Wrapping the list as unmodifiable makes it read-only at runtime, so callers cannot change a
    // shared layout by accident.
    accountOrder = Collections.unmodifiableList(Arrays.asList("operate", "tiestatus", "attperson.name", "attperson.number", "attfile.number",
            "org.name", "attfile.managingscope.name",
            "attfile.company.name", "attfile.adminorg.name",
              "attfile.affiliateadminorg.name", "attfile.empgroup.name",
            "attfile.dependency.name", "attfile.dependencytype.name", "attfile.agreedlocation.name",
            "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
            "accountto", "lockto", "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime", "realcalstartdate", "realcalenddate", "exinfo"));

    successOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number",
            "org.name", "attfile.managingscope.name",
            "attfile.company.name", "attfile.adminorg.name",
              "attfile.affiliateadminorg.name", "attfile.empgroup.name",
            "attfile.dependency.name", "attfile.dependencytype.name", "attfile.agreedlocation.name",
            "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
            "accountto", "lockto", "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime",  "tiestatus", "realcalstartdate", "realcalenddate", "exinfo"));

    failOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number",
            "org.name", "attfile.managingscope.name",
            "attfile.company.name", "attfile.adminorg.name",
              "attfile.affiliateadminorg.name", "attfile.empgroup.name",
            "attfile.dependency.name", "attfile.dependencytype.name", "attfile.agreedlocation.name",
            "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
            "accountto", "lockto", "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime",  "tiestatus", "realcalstartdate", "realcalenddate", "exinfo"));

    notAccountOrder = Collections.unmodifiableList(Arrays.asList("operate", "attperson.name", "attperson.number", "attfile.number",
            "org.name", "attfile.managingscope.name",
            "attfile.company.name", "attfile.adminorg.name",
              "attfile.affiliateadminorg.name", "attfile.empgroup.name",
            "attfile.dependency.name", "attfile.dependencytype.name", "attfile.agreedlocation.name",
            "attfile.workplace.name", "attfile.job.name", "attfile.position.name",
            "accountto", "lockto", "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime", "exinfo"));

    // Gathered into a set and wrapped as unmodifiable, so membership tests are cheap and the
    // contents are fixed.
    notExit = Collections.unmodifiableSet(Stream.of("accountto", "lockto").collect(Collectors.toSet()));
    // Columns left out of the accounttab, successaccounttab and failaccounttab exports.
    accountHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number","attfile.managingscope.name", "attfile.affiliateadminorg.name",
            "attfile.empgroup.name", "attfile.dependency.name", "attfile.dependencytype.name",
            "attfile.agreedlocation.name", "attfile.workplace.name" ,
            "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime")
            .stream().collect(Collectors.toSet()));
    successHideFiled = accountHideFiled;
    failHideFiled = accountHideFiled;
    notAccountHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number","attfile.managingscope.name", "attfile.dependency.name",
            "attfile.dependencytype.name","attfile.agreedlocation.name", "attfile.workplace.name" ,
            "attfilestartdate","attfileenddate",
            "atttag.attendstatus", "allowreaccounttime")
            .stream().collect(Collectors.toSet()));
  }


  /**
   * Maps a tab key to its localized caption; for any key not listed it returns null.
   */
  private static String getTabName(String tabKey) {
    switch (tabKey) {
      case "successaccounttab":
        return ResManager.loadKDString("成功", "TieTaskExportService_25", PROPERTIES);
      case "failaccounttab":
        return ResManager.loadKDString("失败", "TieTaskExportService_26", PROPERTIES);
      case "notaccounttab":
        return ResManager.loadKDString("未执行档案数", "TieTaskExportService_27", PROPERTIES);
      case "accounttab":
        return ResManager.loadKDString("执行档案数", "TieTaskExportService_28", PROPERTIES);
      default:
        return null;
    }
  }

  /**
   * Builds "<caption>_<version>_<tab caption>_<yyyyMMdd>" from today's date. An unknown tabKey
   * makes getTabName return null, and String.format then writes the text "null" in that slot.
   */
  public static String getFileName(String version, String tabKey) {
    String formatName = "%s_%s_%s_%s";
    String firstName = ResManager.loadKDString("考勤核算", "TieTaskExportService_23", PROPERTIES);
    // The SimpleDateFormat is created on each call, so no formatter instance is shared between
    // calls; it uses the JVM's default time zone.
    String nowStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
    // Locale.ROOT keeps the formatting of the pattern itself the same whatever the JVM default
    // locale is.
    return String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
  }

  /**
   * Same shape as getFileName, but it starts with the quota accounting caption instead of the
   * attendance accounting caption.
   */
  public static String getQtFileName(String version, String tabKey) {
    String formatName = "%s_%s_%s_%s";
    String firstName = ResManager.loadKDString("定额核算", "TieTaskExportService_24", PROPERTIES);
    String nowStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
    return String.format(Locale.ROOT, formatName, firstName, version, getTabName(tabKey), nowStr);
  }

  /**
   * Loads the task detail records of the given category in one batch call using the primary keys
   * in rows. It returns one map per loaded record, in the order the helper returns them.
   */
  public static List<Map<String, Object>> buildRowToMap(Object[] rows, String taskCategory) {
    DynamicObject[] wtcTaskDetail = WTCTaskServiceHelper.batchLoadTaskDetailDynByPK(taskCategory, rows);
    List<Map<String, Object>> detailList = Arrays.stream(wtcTaskDetail).map(dyn -> {
      // Each map holds six entries; the expected size of 16 leaves room for callers to add more
      // keys without the map resizing.
      Map<String, Object> detailMap = Maps.newHashMapWithExpectedSize(16);
      detailMap.put("attPersonId", dyn.getLong("attperson.id"));
      detailMap.put("attFileId", dyn.getLong("attfile.id"));
      // The key uses "attfileboid.id", which is a separate property from "attfile.id" used for
      // attFileId.
      detailMap.put("attFileBoId",dyn.getLong("attfileboid.id"));
      detailMap.put("depEmpJobId", dyn.getLong("attpersonjob.id"));
      detailMap.put("attTagId",dyn.getLong("atttag.id"));
      // Unlike the other keys, this one has no "Id" suffix, even though its value is still the org
      // ID.
      detailMap.put("org", dyn.getLong("org.id"));
      return detailMap;
    }).collect(Collectors.toList());
    return detailList;
  }
}
