/*
 * Bundles a grade-to-rank range map with the standard table version it belongs to and whether
 * ranks apply. unionId identifies the result that this request produces.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import java.util.List;
import java.util.Map;

/**
 * 薪等薪档范围名称的格式化参数
 */
public class StdRangeNameFormatParam {

    /**
     * 结果的唯一标识
     */
    private String unionId;

    /**
     * 薪等id -> 薪档id
     */
    private Map<Long, List<Long>> rangeData;

    /**
     * 薪酬标准表版本id
     */
    private Long stdTableId;

    /**
     * 是否启用薪档
     */
    private boolean useRank;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /**
     * Has the same shape as SalaryStdMatchResultNew's rangeData: grade id to the list of rank ids
     * under it.
     */
    public Map<Long, List<Long>> getRangeData() {
        return rangeData;
    }

    public void setRangeData(Map<Long, List<Long>> rangeData) {
        this.rangeData = rangeData;
    }

    public Long getStdTableId() {
        return stdTableId;
    }

    public void setStdTableId(Long stdTableId) {
        this.stdTableId = stdTableId;
    }

    /**
     * A primitive, so it is false unless it is set.
     */
    public boolean isUseRank() {
        return useRank;
    }

    public void setUseRank(boolean useRank) {
        this.useRank = useRank;
    }
}
