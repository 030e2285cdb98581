/*
 * Carries a grade's id and display name.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表版本的薪等
 */
public class SalaryGradeEntity {

    private Long id;

    private String gradeName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }
}
