/*
 * Carries a rank's id and display name.
 */
package kd.sdk.swc.hcdm.common.stdtab;

/**
 * 薪酬标准表版本的薪档
 */
public class SalaryRankEntity {

    private Long id;

    private String rankName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }
}
