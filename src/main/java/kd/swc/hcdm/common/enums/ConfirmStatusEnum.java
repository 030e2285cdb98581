/*
 * Person confirmation states with their stored string codes; the only constant, pending, has code
 * "0".
 */
package kd.swc.hcdm.common.enums;

/**
 * 人员确认状态
 */
public enum ConfirmStatusEnum {

    /**
     * 待确认
     */
    UN_CONFIRM("0");

    private final String code;

    ConfirmStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
