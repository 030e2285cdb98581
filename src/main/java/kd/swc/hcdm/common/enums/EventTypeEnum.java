/*
 * Adjustment event types with stored string codes; the only constant, record import, has code "5".
 */
package kd.swc.hcdm.common.enums;

/**
 * 定调薪事件类型，也作定调薪记录的数据来源
 */
public enum EventTypeEnum {

    /**
     * 定调薪记录导入
     */
    SALARYADJRECORD_IMPORT("5");

    private final String code;

    EventTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
