/*
 * Two over-standard control levels, each carrying the string code stored for it.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 超标控制等级
 */
public enum ExcessControlEnum {

    /**
     * 不允许超标
     */
    CANNOT_EXCCONTROL("1"),

    /**
     * 允许超标
     */
    CAN_EXCCONTROL("2");

    private final String code;

    ExcessControlEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
