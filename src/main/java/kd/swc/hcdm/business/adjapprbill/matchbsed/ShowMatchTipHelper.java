/*
 * Builds localized messages shown to the user when salary standard matching fails.
 * getFinalMatchTip picks a reason text by the not-found type and fills in the item name from
 * ShowMatchTipVo where the text has a placeholder. It then wraps the reason as "operation failed:
 * reason", taking the operation's display name from MatchOperate.getName. getGradeRankMatchTip
 * returns one fixed message for an item with no matching grade and rank range.
 */
package kd.swc.hcdm.business.adjapprbill.matchbsed;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;

/**
 * 薪酬标准匹配失败时给用户的提示
 */
public class ShowMatchTipHelper {

    private ShowMatchTipHelper() {
    }

    /**
     * 未匹配到薪酬标准表的提示
     *
     * @param vo 提示参数
     * @param notFoundType 未匹配到的原因
     * @param operate 操作
     * @return 提示
     */
    public static String getFinalMatchTip(ShowMatchTipVo vo, StdTabNotFoundType notFoundType, MatchOperate operate) {
        // A null item name becomes an empty string, so MessageFormat does not print the word null
        // into the message.
        String itemName = vo.getItemName() == null ? "" : vo.getItemName();
        String reason;
        // notFoundType must not be null, because switching on a null enum throws
        // NullPointerException.
        switch (notFoundType) {
            case NOSTDSCM_INBSED:
                reason = ResManager.loadKDString("生效日期下没有可用的薪酬体系版本，请调整生效日期。", "ShowMatchTipHelper_0",
                    "swc-hcdm-business");
                break;
            case ITEM_NOTEXIST_INSCM:
                reason = MessageFormat.format(ResManager.loadKDString("定调薪项目{0}不在员工的薪酬体系中，请调整。",
                    "ShowMatchTipHelper_1", "swc-hcdm-business"), itemName);
                break;
            case STD_UNUSEABLE:
                reason = ResManager.loadKDString("生效日期下没有可用的薪酬标准表版本，请调整生效日期。", "ShowMatchTipHelper_2",
                    "swc-hcdm-business");
                break;
            case ITEM_NOTEXIST_INSTD:
                reason = MessageFormat.format(ResManager.loadKDString("定调薪项目{0}不在薪酬标准表中，请调整。",
                    "ShowMatchTipHelper_3", "swc-hcdm-business"), itemName);
                break;
            // Every not-found type not listed above falls back to the "no standard table
            // configured" message.
            default:
                reason = MessageFormat.format(ResManager.loadKDString("定调薪项目{0}未配置薪酬标准表。",
                    "ShowMatchTipHelper_4", "swc-hcdm-business"), itemName);
        }
        return MessageFormat.format(ResManager.loadKDString("{0}失败：{1}", "ShowMatchTipHelper_5", "swc-hcdm-business"),
            operate.getName(), reason);
    }

    /**
     * 没有可匹配的薪等薪档范围的提示
     *
     * @param vo 提示参数，含定调薪项目名称
     * @return 提示
     */
    public static String getGradeRankMatchTip(ShowMatchTipVo vo) {
        // vo must not be null; this message has no operation prefix.
        return MessageFormat.format(ResManager.loadKDString("定调薪项目（{0}）在薪酬标准表中没有可匹配的薪等薪档范围，请调整。",
            "ShowMatchTipHelper_6", "swc-hcdm-business"), vo.getItemName());
    }
}
