/*
 * Holds the outcome of matching one file version by date range. The scheme version is filled only
 * on the revision path that asks for it.
 */
package kd.sdk.swc.hcdm.common.adjfile;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 档案版本匹配结果
 */
public class AdjfileMatchResult {

    /**
     * 匹配到的档案版本，未匹配到时为null
     */
    private DynamicObject adjfileVersion;

    /**
     * 生效日期所在的薪酬体系版本
     */
    private DynamicObject stdScmVersion;

    /**
     * 未匹配到档案版本的原因
     */
    private String msg;

    public DynamicObject getAdjfileVersion() {
        return adjfileVersion;
    }

    public void setAdjfileVersion(DynamicObject adjfileVersion) {
        this.adjfileVersion = adjfileVersion;
    }

    /**
     * Set only when matchStdScm is true and a file version was found. It stays null if no audited
     * scheme version covers the required dates.
     */
    public DynamicObject getStdScmVersion() {
        return stdScmVersion;
    }

    public void setStdScmVersion(DynamicObject stdScmVersion) {
        this.stdScmVersion = stdScmVersion;
    }

    /**
     * batchMatchEffectiveAdjfileVersion sets this only when no file version matched. The message
     * is formatted with the requested bsed and bsled.
     */
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
