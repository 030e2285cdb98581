/*
 * Reads salary grades and ranks of standard table versions and turns them into SDK entities
 * grouped by version id. queryGrades and queryRanks run the raw queries. The two entity methods
 * first put an empty list under every requested version, then add each row to its version's list.
 * querySalaryRankEntities can also keep only ranks referenced by some grade's rank entry rows,
 * which costs one extra grade query.
 */
package kd.swc.hcdm.business.salarystandard;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;

/**
 * 薪酬标准表版本的薪等、薪档查询
 */
public class GradeRankHelper {

    private GradeRankHelper() {
    }

    /**
     * 查询薪酬标准表版本的薪等
     *
     * @param stdVersionIds 薪酬标准表版本id
     * @return key为版本id，每个版本都有（可能为空的）薪等列表
     */
    public static Map<Long, List<SalaryGradeEntity>> queryGradeEntities(Set<Long> stdVersionIds) {
        Map<Long, List<SalaryGradeEntity>> result = Maps.newHashMapWithExpectedSize(stdVersionIds.size());
        // Seeding maps a version with no grades to an empty list instead of leaving it out.
        stdVersionIds.forEach(id -> result.put(id, Lists.newArrayList()));
        for (DynamicObject grade : queryGrades(stdVersionIds)) {
            SalaryGradeEntity gradeEntity = new SalaryGradeEntity();
            gradeEntity.setId(grade.getLong("id"));
            gradeEntity.setGradeName(grade.getString("name"));
            // Rows come from a query filtered by these same version ids, so the seeded list exists
            // and get does not return null.
            result.get(grade.getLong("salarystd.id")).add(gradeEntity);
        }
        return result;
    }

    /**
     * 查询薪酬标准表版本的薪档
     *
     * @param stdVersionIds 薪酬标准表版本id
     * @param onlyInRange 为true时只取版本下某个薪等的薪档范围用到的薪档
     * @return key为版本id，每个版本都有（可能为空的）薪档列表
     */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdVersionIds,
                                                                            boolean onlyInRange) {
        Map<Long, List<SalaryRankEntity>> result = Maps.newHashMapWithExpectedSize(stdVersionIds.size());
        stdVersionIds.forEach(id -> result.put(id, Lists.newArrayList()));
        // The set is null when onlyInRange is false, and the && in the loop short-circuits before
        // it is read. Rank ids from all requested versions are pooled into one set.
        Set<Long> rangeRankIds = onlyInRange ? Arrays.stream(queryGrades(stdVersionIds))
            .flatMap(grade -> grade.getDynamicObjectCollection("rankentry").stream())
            .map(entry -> entry.getLong("rank.id")).collect(Collectors.toSet()) : null;
        for (DynamicObject rank : queryRanks(stdVersionIds)) {
            // Example: if the grades reference ranks 1 and 2 and the version has ranks 1, 2 and 3,
            // only 1 and 2 are kept.
            if (onlyInRange && !rangeRankIds.contains(rank.getLong("id"))) {
                continue;
            }
            SalaryRankEntity rankEntity = new SalaryRankEntity();
            rankEntity.setId(rank.getLong("id"));
            rankEntity.setRankName(rank.getString("name"));
            result.get(rank.getLong("salarystd.id")).add(rankEntity);
        }
        return result;
    }

    /**
     * 查询薪酬标准表版本的薪等，带薪档范围分录rankentry
     *
     * @param stdVersionIds 薪酬标准表版本id
     * @return 薪等
     */
    public static DynamicObject[] queryGrades(Set<Long> stdVersionIds) {
        // Selecting rankentry.rank loads the rank entry rows that the in-range filter reads.
        return new HRBaseServiceHelper("hcdm_salarygradeentrytodb").query("id,name,number,salarystd,rankentry.rank",
            new QFilter[] {new QFilter("salarystd.id", "in", stdVersionIds)});
    }

    /**
     * 查询薪酬标准表版本的薪档
     *
     * @param stdVersionIds 薪酬标准表版本id
     * @return 薪档
     */
    public static DynamicObject[] queryRanks(Set<Long> stdVersionIds) {
        // Loads the version reference so each rank can be grouped under its version id.
        return new HRBaseServiceHelper("hcdm_rankgradeentrytodb").query("id,name,number,salarystd",
            new QFilter[] {new QFilter("salarystd.id", "in", stdVersionIds)});
    }
}
