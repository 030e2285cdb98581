/*
 * getMatchStdResult fills this result step by step and stops at the first failed check, recording
 * that check's reason in stdTableNotFoundType. Fields set before the failure stay set. For
 * example, a scheme found but an item missing from it leaves stdScmVid filled, while stdTableVid,
 * rangeData and personPropValue stay null.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 档案版本下定调薪项目的薪酬标准匹配结果
 */
public class SalaryStdMatchResultNew {

    /**
     * 薪酬标准表版本id
     */
    private Long stdTableVid;

    /**
     * 系数表版本id
     */
    private Long coefficientVid;

    /**
     * 薪酬体系版本id
     */
    private long stdScmVid;

    /**
     * 薪酬体系是否显示薪等薪档，"1"显示，"0"不显示
     */
    private String isMatchGradeRank;

    /**
     * 未匹配到标准表的原因，匹配到时为null
     */
    private StdTabNotFoundType stdTableNotFoundType;

    /**
     * 薪等id -> 该薪等下的薪档id
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * 对照属性id -> 人员属性值
     */
    private Map<Long, Object> personPropValue;

    /**
     * Non-null only when every check passed. getUseRankFlag and fillRangeData select matched
     * results by this being non-null.
     */
    public Long getStdTableVid() {
        return stdTableVid;
    }

    public void setStdTableVid(Long stdTableVid) {
        this.stdTableVid = stdTableVid;
    }

    /**
     * Can stay null even on a full match, when no coefficient version covers the effective date.
     */
    public Long getCoefficientVid() {
        return coefficientVid;
    }

    public void setCoefficientVid(Long coefficientVid) {
        this.coefficientVid = coefficientVid;
    }

    /**
     * This is a primitive, so it reads 0 when no scheme version covered the effective date.
     */
    public long getStdScmVid() {
        return stdScmVid;
    }

    public void setStdScmVid(long stdScmVid) {
        this.stdScmVid = stdScmVid;
    }

    /**
     * Stays null when the item was not found in the scheme. Otherwise it is "1" only if the scheme
     * entry's ismatchgraderank is "1", and "0" in every other case.
     */
    public String getIsMatchGradeRank() {
        return isMatchGradeRank;
    }

    public void setIsMatchGradeRank(String isMatchGradeRank) {
        this.isMatchGradeRank = isMatchGradeRank;
    }

    public StdTabNotFoundType getStdTableNotFoundType() {
        return stdTableNotFoundType;
    }

    public void setStdTableNotFoundType(StdTabNotFoundType stdTableNotFoundType) {
        this.stdTableNotFoundType = stdTableNotFoundType;
    }

    /**
     * Null when the table version matched but has no grade rows. The lists follow the order of
     * each grade's rank entries.
     */
    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    /**
     * Filled only for full matches. It holds only the contrast ids whose mapped file field has a
     * usable value.
     */
    public Map<Long, Object> getPersonPropValue() {
        return personPropValue;
    }

    public void setPersonPropValue(Map<Long, Object> personPropValue) {
        this.personPropValue = personPropValue;
    }
}
