/*
 * Adjustment calculation types, each tied to a stored string code; getByCode maps a code back to
 * its constant.
 */
package kd.swc.hcdm.business.adjapprbill.enums;

/**
 * 调薪方式
 */
public enum CalcType {

    /**
     * 比例
     */
    RATIO("1"),

    /**
     * 金额
     */
    AMOUNT("2"),

    /**
     * 薪等薪档
     */
    GRADE_RANK("3");

    private final String code;

    CalcType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据编码获取调薪方式，未知编码返回null
     *
     * @param code 编码
     * @return 调薪方式
     */
    public static CalcType getByCode(String code) {
        for (CalcType type : values()) {
            // The constant's code is the receiver, so a null argument matches nothing and the
            // method returns null instead of throwing.
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
