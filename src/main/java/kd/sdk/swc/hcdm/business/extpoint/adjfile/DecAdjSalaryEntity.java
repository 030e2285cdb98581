/*
 * Holds one file's input to saveTimeVersionForBill: the file's boid plus the record and person
 * pairs to save for it.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import java.util.List;

/**
 * 定调薪记录切割实体，一个档案一个
 */
public class DecAdjSalaryEntity {

    /** 档案基础id(boid) */
    private Long salaryadjfileId;

    /** 档案版本id */
    private Long salaryAdjFileVId;

    private AdjAttributionType billType;

    private Long bussinessId;

    private String datasource;

    /**
     * saveTimeVersionForBill saves every record in this list but only the non-null persons. It
     * checks each record's bsed against the file's stored records on the same item.
     */
    private List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities;

    public Long getSalaryadjfileId() {
        return salaryadjfileId;
    }

    public void setSalaryadjfileId(Long salaryadjfileId) {
        this.salaryadjfileId = salaryadjfileId;
    }

    public void setSalaryAdjFileVId(Long salaryAdjFileVId) {
        this.salaryAdjFileVId = salaryAdjFileVId;
    }

    public void setBillType(AdjAttributionType billType) {
        this.billType = billType;
    }

    public void setBussinessId(Long bussinessId) {
        this.bussinessId = bussinessId;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public List<SalaryAdjRecordRelPersonDynEntity> getSalaryAdjRecordRelPersonDynEntities() {
        return salaryAdjRecordRelPersonDynEntities;
    }

    public void setSalaryAdjRecordRelPersonDynEntities(
        List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        this.salaryAdjRecordRelPersonDynEntities = salaryAdjRecordRelPersonDynEntities;
    }
}
