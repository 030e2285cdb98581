/*
 * Direction of an over-standard result, below the lower limit or above the upper, each exposed
 * through its string code.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超标类型
 */
public enum OverStandardTypeEnum {

    /**
     * 低于下限
     */
    BELOW_LIMIT("1"),

    /**
     * 高于上限
     */
    UPPER_LIMIT("2");

    private final String code;

    OverStandardTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
