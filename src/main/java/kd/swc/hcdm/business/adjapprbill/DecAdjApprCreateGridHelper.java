package kd.swc.hcdm.business.adjapprbill;

/**
 * 定调薪审批明细的辅助方法
 */
public class DecAdjApprCreateGridHelper {

    private DecAdjApprCreateGridHelper() {
    }

    /**
     * 拼接唯一标识，各部分以"#"分隔
     *
     * @param parts 组成部分
     * @return 唯一标识
     */
    public static String combineStrings(String... parts) {
        return String.join("#", parts);
    }
}
