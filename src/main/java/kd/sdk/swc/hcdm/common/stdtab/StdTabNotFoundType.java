/*
 * Lists why a standard table could not be matched. The constants follow the order in which
 * getMatchStdResult runs its checks: scheme version, item in scheme, table configured, table
 * version, item in table. Each constant has a stored code and a message loaded through ResManager
 * under its own resource key.
 */
package kd.sdk.swc.hcdm.common.stdtab;

import kd.bos.dataentity.resource.ResManager;

/**
 * 未匹配到薪酬标准表的原因
 */
public enum StdTabNotFoundType {

    /**
     * 生效日期下无可用的薪酬体系版本
     */
    NOSTDSCM_INBSED("1"),

    /**
     * 定调薪项目不在薪酬体系中
     */
    ITEM_NOTEXIST_INSCM("2"),

    /**
     * 薪酬体系中的定调薪项目未配置薪酬标准表
     */
    ITEM_NOTSETSTD_INSCM("3"),

    /**
     * 生效日期下无可用的薪酬标准表版本
     */
    STD_UNUSEABLE("4"),

    /**
     * 定调薪项目不在薪酬标准表中
     */
    ITEM_NOTEXIST_INSTD("5");

    private final String code;

    StdTabNotFoundType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The default branch serves ITEM_NOTEXIST_INSTD. A constant added without its own case would
     * fall through to that message.
     */
    public String getLocaleName() {
        switch (this) {
            case NOSTDSCM_INBSED:
                return ResManager.loadKDString("生效日期下无可用的薪酬体系版本", "StdTabNotFoundType_0", "swc-hcdm-business");
            case ITEM_NOTEXIST_INSCM:
                return ResManager.loadKDString("定调薪项目不在薪酬体系中", "StdTabNotFoundType_1", "swc-hcdm-business");
            case ITEM_NOTSETSTD_INSCM:
                return ResManager.loadKDString("定调薪项目未配置薪酬标准表", "StdTabNotFoundType_2", "swc-hcdm-business");
            case STD_UNUSEABLE:
                return ResManager.loadKDString("生效日期下无可用的薪酬标准表版本", "StdTabNotFoundType_3", "swc-hcdm-business");
            default:
                return ResManager.loadKDString("定调薪项目不在薪酬标准表中", "StdTabNotFoundType_4", "swc-hcdm-business");
        }
    }

    /**
     * 根据编码获取名称，未知编码返回null
     *
     * @param code 编码
     * @return 名称
     */
    public static String getNameByCode(String code) {
        // Returns the localized message rather than the constant. The result is null for a null or
        // unknown code.
        for (StdTabNotFoundType type : values()) {
            if (type.code.equals(code)) {
                return type.getLocaleName();
            }
        }
        return null;
    }
}
