/*
 * Names the two attribution kinds a salary adjustment reason can belong to. Each kind carries the
 * code that reasons store in their attributiontype field, and getByCode turns a stored code back
 * into its constant.
 */
package kd.sdk.swc.hcdm.business.extpoint.adjfile;

/**
 * 定调薪类型归属
 */
public enum AdjAttributionType {

    /**
     * 定薪
     */
    DECATTRTYPE("1"),

    /**
     * 调薪
     */
    ADJATTRTYPE("2");

    private final String code;

    AdjAttributionType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据编码获取归属，未知编码返回null
     *
     * @param code 编码
     * @return 归属
     */
    public static AdjAttributionType getByCode(String code) {
        // Scans the constants in declaration order. A null or unknown code matches none of them,
        // so it falls through to null.
        for (AdjAttributionType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
