package kd.swc.hcdm.business.adjapplication.service;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪审批应用服务，通过DomainFactory获取
 */
public class AdjApprovalApplicationService {

    /**
     * 按生失效日期匹配档案版本，并匹配档案薪酬体系在生效日期下的版本
     *
     * @param params 匹配参数
     * @param matchStdScm 是否匹配薪酬体系版本
     * @param stdScmCoverBsled 薪酬体系版本是否还须覆盖失效日期
     * @return key为unionId
     */
    public Map<String, AdjfileMatchResult> matchAdjFileVersionWithBsedForRevision(List<AdjFileMatchParam> params,
        boolean matchStdScm, boolean stdScmCoverBsled) {
        Map<String, AdjfileMatchResult> resultMap =
            DomainFactory.getInstance(AdjFileApplicationService.class).batchMatchEffectiveAdjfileVersion(params);
        if (!matchStdScm) {
            return resultMap;
        }
        QFilter filter = new QFilter("boid", "in", resultMap.values().stream()
            .filter(result -> result.getAdjfileVersion() != null)
            .map(result -> result.getAdjfileVersion().getLong("stdscm.id")).collect(Collectors.toSet()));
        filter.and("status", "=", "C");
        filter.and("datastatus", "in", new String[] {"0", "1", "2"});
        DynamicObject[] stdScmVersions =
            new SWCDataServiceHelper("hcdm_stdscm").query("id,boid,name,bsed,bsled", filter.toArray());
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult result = resultMap.get(param.getUnionId());
            if (result == null || result.getAdjfileVersion() == null) {
                continue;
            }
            long stdScmBoid = result.getAdjfileVersion().getLong("stdscm.id");
            // 体系本身（id等于boid）不是版本
            result.setStdScmVersion(Arrays.stream(stdScmVersions)
                .filter(version -> version.getLong("boid") == stdScmBoid && version.getLong("id") != stdScmBoid
                    && isCover(version, param.getBsed()) && (!stdScmCoverBsled || isCover(version, param.getBsled())))
                .findFirst().orElse(null));
        }
        return resultMap;
    }

    private static boolean isCover(DynamicObject version, Date date) {
        Date bsled = version.getDate("bsled") == null ? SWCBaseUtils.getMaxLoseEffectDate() : version.getDate("bsled");
        return SWCDateTimeUtils.isCover(date, version.getDate("bsed"), bsled);
    }
}
