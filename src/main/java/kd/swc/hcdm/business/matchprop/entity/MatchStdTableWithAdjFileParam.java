/*
 * Parameter for matching a salary standard table by adjustment file version, item and date; value
 * equality lets it serve as a map key or set element.
 */
package kd.swc.hcdm.business.matchprop.entity;

import java.util.Date;
import java.util.Objects;

/**
 * 按档案版本匹配薪酬标准表的参数
 */
public class MatchStdTableWithAdjFileParam {

    /**
     * 档案版本id
     */
    private Long adjFileId;

    /**
     * 定调薪项目id
     */
    private Long stdItemId;

    /**
     * Compared together with the two ids in equals and hashCode.
     */
    private Date bsed;

    public Long getAdjFileId() {
        return adjFileId;
    }

    public void setAdjFileId(Long adjFileId) {
        this.adjFileId = adjFileId;
    }

    public Long getStdItemId() {
        return stdItemId;
    }

    public void setStdItemId(Long stdItemId) {
        this.stdItemId = stdItemId;
    }

    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    /**
     * All three fields go through Objects.equals, so matching nulls count as equal; instanceof
     * also accepts subclasses.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MatchStdTableWithAdjFileParam)) {
            return false;
        }
        MatchStdTableWithAdjFileParam other = (MatchStdTableWithAdjFileParam)obj;
        return Objects.equals(adjFileId, other.adjFileId) && Objects.equals(stdItemId, other.stdItemId)
            && Objects.equals(bsed, other.bsed);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares; changing a field after an instance is
        // used as a key changes its hash, and the entry can no longer be found.
        return Objects.hash(adjFileId, stdItemId, bsed);
    }
}
