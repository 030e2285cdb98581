/*
 * Answers two read-only questions about salary standard tables: the display names of grade and
 * rank ranges, and whether each adjustment item of a table version uses ranks.
 * getStdRangeNameByRangeId loads all grades and ranks of the involved tables once, turns them into
 * id-to-name maps through toNameMap, then formats each parameter's range data.
 * getSalaryItemUseRankFlag queries table versions with their entry rows, defaults each requested
 * item to false and then copies the userank flags it finds. No state is kept between calls.
 */
package kd.swc.hcdm.business.stdapplication.service;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬标准应用服务，通过DomainFactory获取
 */
public class SalaryStdApplicationService {

    /**
     * 薪等薪档范围的显示名称，如“一级：A、B；二级：A”，不启用薪档时只有薪等名称
     *
     * @param params 范围参数
     * @return unionId → 范围名称
     */
    public Map<String, String> getStdRangeNameByRangeId(List<StdRangeNameFormatParam> params) {
        Map<String, String> rangeNameMap = new HashMap<>(params.size());
        // Distinct table ids let grades and ranks each be fetched in one query for all params.
        Set<Long> stdTableIds = params.stream().map(StdRangeNameFormatParam::getStdTableId).collect(Collectors.toSet());
        Map<Long, String> gradeNames = toNameMap(GradeRankHelper.queryGrades(stdTableIds));
        Map<Long, String> rankNames = toNameMap(GradeRankHelper.queryRanks(stdTableIds));
        for (StdRangeNameFormatParam param : params) {
            Map<Long, List<Long>> rangeData = param.getRangeData();
            // With ranks, a grade renders as grade name, "：", then rank names joined by "、", and
            // grades join with "；"; without ranks, grade names join with "、". Example: range
            // {610:[620,621],611:[620]} with names 一级, 二级, A, B gives 一级：A、B；二级：A. Order follows
            // the range map's iteration, and an id absent from the name maps prints as null.
            String rangeName = rangeData.entrySet().stream().map(grade -> param.isUseRank()
                ? gradeNames.get(grade.getKey()) + "："
                    + grade.getValue().stream().map(rankNames::get).collect(Collectors.joining("、"))
                : gradeNames.get(grade.getKey())).collect(Collectors.joining(param.isUseRank() ? "；" : "、"));
            // A repeated unionId keeps the name of the last param.
            rangeNameMap.put(param.getUnionId(), rangeName);
        }
        return rangeNameMap;
    }

    /**
     * On a duplicate id the first name is kept, so toMap does not throw.
     */
    private static Map<Long, String> toNameMap(DynamicObject[] objs) {
        return Arrays.stream(objs).collect(Collectors.toMap(obj -> obj.getLong("id"), obj -> obj.getString("name"),
            (name1, name2) -> name1));
    }

    /**
     * 获取薪酬标准表版本下定调薪项目是否使用薪档
     *
     * @param stdItemMap key为薪酬标准表版本id，value为定调薪项目id
     * @return key为版本id，value为项目id → 是否使用薪档；标准表中没有的项目视为不使用薪档
     */
    public Map<Long, Map<Long, Boolean>> getSalaryItemUseRankFlag(Map<Long, List<Long>> stdItemMap) {
        // Requested versions absent from the store get no key in the result.
        Map<Long, Map<Long, Boolean>> result = new HashMap<>(stdItemMap.size());
        DynamicObject[] stdVersions = new SWCDataServiceHelper("hcdm_salarystandard").query(
            "id,entryentity.standarditem,entryentity.userank",
            new QFilter[] {new QFilter("id", "in", stdItemMap.keySet())});
        for (DynamicObject stdVersion : stdVersions) {
            // The query filtered on the key set, so the id is found; its list value must not be
            // null.
            List<Long> itemIds = stdItemMap.get(stdVersion.getLong("id"));
            Map<Long, Boolean> itemUseRankFlag = new HashMap<>(itemIds.size());
            // Items without an entry row in the version therefore read as not using ranks.
            itemIds.forEach(itemId -> itemUseRankFlag.put(itemId, Boolean.FALSE));
            for (DynamicObject entry : stdVersion.getDynamicObjectCollection("entryentity")) {
                long itemId = entry.getLong("standarditem.id");
                // Rows for items not requested are ignored; an item listed twice takes the flag of
                // its last row.
                if (itemUseRankFlag.containsKey(itemId)) {
                    itemUseRankFlag.put(itemId, entry.getBoolean("userank"));
                }
            }
            result.put(stdVersion.getLong("id"), itemUseRankFlag);
        }
        return result;
    }
}
