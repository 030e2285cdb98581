/*
 * Carries the item name that ShowMatchTipHelper inserts into its match failure messages.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

/**
 * 匹配提示的参数
 */
public class ShowMatchTipVo {

    /**
     * 定调薪项目名称
     */
    private String itemName;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }
}
