/*
 * Operations during which a match can happen; getName returns the localized display name used in
 * match failure messages.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import kd.bos.dataentity.resource.ResManager;

/**
 * 匹配发生的操作
 */
public enum MatchOperate {

    /**
     * 导入
     */
    IMPORT;

    public String getName() {
        return ResManager.loadKDString("导入", "MatchOperate_0", "swc-hcdm-business");
    }
}
