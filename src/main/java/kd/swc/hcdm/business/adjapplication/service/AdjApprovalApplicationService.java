/*
 * Matches file versions by date range through the file service, then, if asked, attaches the
 * audited scheme version of each matched file. The scheme version must cover either bsed alone or
 * both bsed and bsled.
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;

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
        // The file service is obtained through DomainFactory. It returns one result per unionId.
        Map<String, AdjfileMatchResult> resultMap =
            DomainFactory.getInstance(AdjFileApplicationService.class).batchMatchEffectiveAdjfileVersion(params);
        // Without scheme matching, every result's stdScmVersion stays null.
        if (!matchStdScm) {
            return resultMap;
        }
        // Collects scheme boids only from results that found a file version. It reads their
        // audited ("C") versions in one query.
        Map<Long, List<DynamicObject>> stdScmVersions = AdjBillEntryImpHelper.queryVersions("hcdm_stdscm",
            "id,boid,name,bsed,bsled", resultMap.values().stream().filter(result -> result.getAdjfileVersion() != null)
                .map(result -> result.getAdjfileVersion().getLong("stdscm.id")).collect(Collectors.toSet()), "C");
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult result = resultMap.get(param.getUnionId());
            // Unmatched params are skipped and keep their null file version and message.
            if (result == null || result.getAdjfileVersion() == null) {
                continue;
            }
            // A scheme with no audited versions gives null here. coverVersion then returns null,
            // leaving stdScmVersion null.
            List<DynamicObject> versions = stdScmVersions.get(result.getAdjfileVersion().getLong("stdscm.id"));
            // Example: with the flag true, a request for 2024-01-01 to 2024-06-30 needs a scheme
            // version valid on both days. With the flag false, validity on 2024-01-01 alone is
            // enough.
            result.setStdScmVersion(stdScmCoverBsled
                ? AdjBillEntryImpHelper.coverVersion(versions, param.getBsed(), param.getBsled())
                : AdjBillEntryImpHelper.coverVersion(versions, param.getBsed()));
        }
        return resultMap;
    }
}
