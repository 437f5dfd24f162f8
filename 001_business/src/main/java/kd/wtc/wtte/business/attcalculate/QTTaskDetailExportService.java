/*
 * Holds the column layouts for exporting calculation task details. Each of four lists (all,
 * succeeded, failed, not calculated) has one ordered list of field paths and one set of paths to
 * hide. Every list and set is wrapped as unmodifiable, so callers can read them through these
 * fields but cannot change them. The order lists share most entries and differ in a few places,
 * which the class comment sets out.
 */
package kd.wtc.wtte.business.attcalculate;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtte.common.constants.ExportTaskConstants;

/**
 * successOrder puts attfile.company.name before attfile.managingscope.name. Both successOrder and
 * failOrder put attfile.job.name before attfile.position.name, unlike accountOrder.
 * notAccountOrder is failOrder without realcalstartdate and realcalenddate. successHideFiled is
 * accountHideFiled plus exinfo, and failHideFiled is the same set object as accountHideFiled.
 * notAccountHideFiled leaves out attfile.adminorg.name, attfile.empgroup.name and
 * attfile.atttag.name and adds attfile.wtteinfo.id. The hide sets are collected through a stream
 * into a set, so repeated names collapse and no order is kept; only membership matters.
 */
public class QTTaskDetailExportService implements ExportTaskConstants {

    private static final Log LOGGER = LogFactory.getLog(QTTaskDetailExportService.class);
    /**
     * Resource project name; it is the same string that AttCalculateService passes to ResManager
     * when it loads its localized captions.
     */
    public static final String PROPERTIES = "wtc-wtte-business";
    /*核算列表导出列顺序*/
    public static final List<String> accountOrder = Collections.unmodifiableList(Arrays.asList("operate",
            "tiestatus",
            "attperson.name",
            "attperson.number",
            "attfile.number",
            "org.name",
            "attfile.managingscope.name",
            "attfile.company.name",
            "attfile.adminorg.name",
            "attfile.affiliateadminorg.name",
            "attfile.position.name",
            "attfile.job.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.atttag.name",
            "atttag.attendstatus",
            "attfile.bsed",
            "attfile.bsled",
            "realcalstartdate",
            "realcalenddate",
            "exinfo"));
    /*核算成功*/
    public static final List<String> successOrder = Collections.unmodifiableList(Arrays.asList("operate",
            "tiestatus",
            "attperson.name",
            "attperson.number",
            "attfile.number",
            "org.name",
            "attfile.company.name",
            "attfile.managingscope.name",
            "attfile.adminorg.name",
            "attfile.affiliateadminorg.name",
            "attfile.job.name",
            "attfile.position.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.atttag.name",
            "atttag.attendstatus",
            "attfile.bsed",
            "attfile.bsled",
            "realcalstartdate",
            "realcalenddate",
            "exinfo"));

    /*核算失败*/
    public static final List<String> failOrder = Collections.unmodifiableList(Arrays.asList("operate",
            "tiestatus", "attperson.name",
            "attperson.number",
            "attfile.number",
            "org.name",
            "attfile.managingscope.name",
            "attfile.company.name",
            "attfile.adminorg.name",
            "attfile.affiliateadminorg.name",
            "attfile.job.name",
            "attfile.position.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.atttag.name",
            "atttag.attendstatus",
            "attfile.bsed",
            "attfile.bsled",
            "realcalstartdate",
            "realcalenddate",
            "exinfo"));

    /*不核算*/
    public static final List<String> notAccountOrder = Collections.unmodifiableList(Arrays.asList("operate",
            "tiestatus",
            "attperson.name",
            "attperson.number",
            "attfile.number",
            "org.name",
            "attfile.managingscope.name",
            "attfile.company.name",
            "attfile.adminorg.name",
            "attfile.affiliateadminorg.name",
            "attfile.job.name",
            "attfile.position.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.atttag.name",
            "atttag.attendstatus",
            "attfile.bsed",
            "attfile.bsled",
            "exinfo"));
    /**
     * 核算列表 需隐藏的列
     */
    public static final Set<String> accountHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number",
            "attfile.adminorg.name",
            "attfile.managingscope.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "atttag.attendstatus",
            "attfile.atttag.name",
            "attfile.bsed",
            "attfile.bsled").stream().collect(Collectors.toSet()));

    /**
     * 核算成功的列表 需隐藏的列
     */
    public static final Set<String> successHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number",
            "attfile.adminorg.name",
            "attfile.managingscope.name",
            "attfile.empgroup.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "atttag.attendstatus",
            "attfile.atttag.name",
            "attfile.bsed",
            "attfile.bsled",
            "exinfo").stream().collect(Collectors.toSet()));

    /**
     * 核算失败的列表 需隐藏的列
     */
    public static final Set<String> failHideFiled = accountHideFiled;

    /**
     * 不核算的列表 需隐藏的列
     */
    public static final Set<String> notAccountHideFiled = Collections.unmodifiableSet(Arrays.asList("attfile.number",
            "attfile.managingscope.name",
            "attfile.dependency.name",
            "attfile.dependencytype.name",
            "attfile.agreedlocation.name",
            "attfile.workplace.name",
            "attfile.bsed",
            "attfile.bsled",
            "atttag.attendstatus",
            "attfile.wtteinfo.id").stream().collect(Collectors.toSet()));

}
