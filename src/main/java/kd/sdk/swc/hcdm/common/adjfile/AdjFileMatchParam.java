/*
 * Asks for the file version of adjFileBoId whose validity covers both bsed and bsled. unionId is
 * the key of that request's entry in the returned result map, so two parameters with the same
 * unionId end up sharing one entry.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import java.util.Date;

/**
 * 档案版本匹配参数
 */
public class AdjFileMatchParam {

    /**
     * 档案boid
     */
    private Long adjFileBoId;

    private Date bsed;

    private Date bsled;

    /**
     * 匹配结果的唯一标识
     */
    private String unionId;

    public Long getAdjFileBoId() {
        return adjFileBoId;
    }

    public void setAdjFileBoId(Long adjFileBoId) {
        this.adjFileBoId = adjFileBoId;
    }

    /**
     * bsed is also the only date used for the salary scheme version when stdScmCoverBsled is
     * false.
     */
    public Date getBsed() {
        return bsed;
    }

    public void setBsed(Date bsed) {
        this.bsed = bsed;
    }

    public Date getBsled() {
        return bsled;
    }

    public void setBsled(Date bsled) {
        this.bsled = bsled;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }
}
