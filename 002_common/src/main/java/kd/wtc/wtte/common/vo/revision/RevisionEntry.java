/*
 * Carries one time-revision record for back-end processing as a serializable bean with a getter
 * and setter for each field and no logic between them. The Long, String and Integer fields start
 * at 0L, an empty string and 0 instead of null. The two dates and attfileids start as null. A
 * caller reading an unset entry therefore sees those defaults. Nothing relates the fields to each
 * other or checks their ranges, so values are stored exactly as given.
 */
package kd.wtc.wtte.common.vo.revision;

import java.io.Serializable;
import java.util.Date;

/**
 * <p>时间维护汇报对象 后台使用
 */
public class RevisionEntry implements Serializable {

    /**
     * Fixed serial version so Java serialization keeps reading earlier streams while the field
     * layout stays compatible; changing it makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = 7817692306771497848L;

    /**
     * Starts at 0L, so getAttperson returns 0L before any set, and the same holds for each Long
     * field with a 0L initializer below; because the fields are boxed, a setter still stores null
     * if given null.
     */
    private Long     attperson= 0L;           //考勤人员

    private Long     attfileauth= 0L;          //人事档案授权

    private Long     org= 0L;                  //组织

    private Long     company= 0L;              //公司

    private Long     managingscope= 0L;       //管理范围

    private Long     position= 0L;             //岗位

    private Long     job= 0L;                  //职务

    private Long     adminorg= 0L;            //行政组织

    private Long     agreedlocation= 0L;      //上班地点

    private Long     affiliateadminorg= 0L;   //行政归属

    private Long     dependency= 0L;           //考勤依赖项

    private Long     workplace= 0L;           //工作地点

    private Long     empgroup= 0L;             //人员组

    private Long     dependencytype= 0L;      //考勤依据类型

    /**
     * No initializer, so getStartdate returns null until set, and nothing here keeps it before
     * enddate.
     */
    private Date     startdate;                //开始日期

    private Date     enddate;                //结束日期

    private Long     item= 0L;                    //项目

    /**
     * Defaults to an empty string rather than null, as itemunit does, so string calls on an unset
     * entry do not throw.
     */
    private String  trimtype= "";             //调整类型

    private String  itemunit= "";             //单位

    /**
     * Boxed Integer defaulting to 0; a caller that unboxes it after setValue(null) gets a
     * NullPointerException.
     */
    private Integer value= 0;              //数值

    /**
     * Unlike the other strings it has no default, so callers must handle null before reading it.
     */
    private String  attfileids;               //勾选的人事档案

    /**
     * Defaults to 0L like the other ids and is set separately from item, so both can hold
     * different values at once.
     */
    private Long    bemoveitem= 0L;           //删除项目（删除操作）

    public Long getAttperson() {
        return attperson;
    }

    public void setAttperson(Long attperson) {
        this.attperson = attperson;
    }

    public Long getAttfileauth() {
        return attfileauth;
    }

    public void setAttfileauth(Long attfileauth) {
        this.attfileauth = attfileauth;
    }

    public Long getOrg() {
        return org;
    }

    public void setOrg(Long org) {
        this.org = org;
    }

    public Long getCompany() {
        return company;
    }

    public void setCompany(Long company) {
        this.company = company;
    }

    public Long getManagingscope() {
        return managingscope;
    }

    public void setManagingscope(Long managingscope) {
        this.managingscope = managingscope;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public Long getJob() {
        return job;
    }

    public void setJob(Long job) {
        this.job = job;
    }

    public Long getAdminorg() {
        return adminorg;
    }

    public void setAdminorg(Long adminorg) {
        this.adminorg = adminorg;
    }

    public Long getAgreedlocation() {
        return agreedlocation;
    }

    public void setAgreedlocation(Long agreedlocation) {
        this.agreedlocation = agreedlocation;
    }

    public Long getAffiliateadminorg() {
        return affiliateadminorg;
    }

    public void setAffiliateadminorg(Long affiliateadminorg) {
        this.affiliateadminorg = affiliateadminorg;
    }

    public Long getDependency() {
        return dependency;
    }

    public void setDependency(Long dependency) {
        this.dependency = dependency;
    }

    public Long getWorkplace() {
        return workplace;
    }

    public void setWorkplace(Long workplace) {
        this.workplace = workplace;
    }

    public Long getEmpgroup() {
        return empgroup;
    }

    public void setEmpgroup(Long empgroup) {
        this.empgroup = empgroup;
    }

    public Long getDependencytype() {
        return dependencytype;
    }

    public void setDependencytype(Long dependencytype) {
        this.dependencytype = dependencytype;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Date getEnddate() {
        return enddate;
    }

    public void setEnddate(Date enddate) {
        this.enddate = enddate;
    }

    public Long getItem() {
        return item;
    }

    public void setItem(Long item) {
        this.item = item;
    }

    public String getTrimtype() {
        return trimtype;
    }

    public void setTrimtype(String trimtype) {
        this.trimtype = trimtype;
    }

    public String getItemunit() {
        return itemunit;
    }

    public void setItemunit(String itemunit) {
        this.itemunit = itemunit;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getAttfileids() {
        return attfileids;
    }

    public void setAttfileids(String attfileids) {
        this.attfileids = attfileids;
    }

    public Long getBemoveitem() {
        return bemoveitem;
    }

    public void setBemoveitem(Long bemoveitem) {
        this.bemoveitem = bemoveitem;
    }
}
