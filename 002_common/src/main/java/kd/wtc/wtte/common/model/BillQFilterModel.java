/*
 * Serializable carrier for the conditions of one bill query filter. It holds an audit date and the
 * four Long id sets companySet, adminOrgSet, orgSet and attPersonSet. Values go in and out through
 * plain accessors with no checks, so any field may be null or empty. toString prints all five
 * fields in declaration order.
 */
package kd.wtc.wtte.common.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

/**
 * @Description 单据查询过滤器模型，承载了本次过滤添加所需的查询条件
 */
public class BillQFilterModel implements Serializable {
    private static final long serialVersionUID = 8683034701877756843L;
    /**
     * 审核日期
     */
    private Date auditDate;

    /**
     * 各种组织信息
     */
    private Set<Long> companySet;
    /**
     * Like companySet, each of these sets stays null until its setter is called.
     */
    private Set<Long> adminOrgSet;
    private Set<Long> orgSet;
    private Set<Long> attPersonSet;

    @Override
    public String toString() {
        return "BillQFilterModel{" +
                "auditDate=" + auditDate +
                ", companySet=" + companySet +
                ", adminOrgSet=" + adminOrgSet +
                ", orgSet=" + orgSet +
                ", attPersonSet=" + attPersonSet +
                '}';
    }

    public Date getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(Date auditDate) {
        this.auditDate = auditDate;
    }

    public Set<Long> getCompanySet() {
        return companySet;
    }

    /**
     * The caller's set is stored by reference, not copied, so later changes the caller makes to it
     * show through here.
     */
    public void setCompanySet(Set<Long> companySet) {
        this.companySet = companySet;
    }

    public Set<Long> getAdminOrgSet() {
        return adminOrgSet;
    }

    public void setAdminOrgSet(Set<Long> adminOrgSet) {
        this.adminOrgSet = adminOrgSet;
    }

    public Set<Long> getOrgSet() {
        return orgSet;
    }

    public void setOrgSet(Set<Long> orgSet) {
        this.orgSet = orgSet;
    }

    public Set<Long> getAttPersonSet() {
        return attPersonSet;
    }

    public void setAttPersonSet(Set<Long> attPersonSet) {
        this.attPersonSet = attPersonSet;
    }
}
