/*
 * Pairs one salary adjustment record with its related person row, so both are saved for the same
 * file.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定调薪记录及其定调薪人员
 */
public class SalaryAdjRecordRelPersonDynEntity {

    /**
     * May be null. In that case the record is still saved and no person row is written.
     */
    private DynamicObject relpersonDyn;

    private DynamicObject salaryAdjRecord;

    public DynamicObject getRelpersonDyn() {
        return relpersonDyn;
    }

    public void setRelpersonDyn(DynamicObject relpersonDyn) {
        this.relpersonDyn = relpersonDyn;
    }

    public DynamicObject getSalaryAdjRecord() {
        return salaryAdjRecord;
    }

    public void setSalaryAdjRecord(DynamicObject salaryAdjRecord) {
        this.salaryAdjRecord = salaryAdjRecord;
    }
}
