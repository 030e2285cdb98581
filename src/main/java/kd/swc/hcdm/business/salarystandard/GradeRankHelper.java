package kd.swc.hcdm.business.salarystandard;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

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
        stdVersionIds.forEach(id -> result.put(id, Lists.newArrayList()));
        for (DynamicObject grade : query("hcdm_salarygradeentrytodb", stdVersionIds)) {
            SalaryGradeEntity gradeEntity = new SalaryGradeEntity();
            gradeEntity.setId(grade.getLong("id"));
            gradeEntity.setGradeName(grade.getString("name"));
            result.get(grade.getLong("salarystd.id")).add(gradeEntity);
        }
        return result;
    }

    /**
     * 查询薪酬标准表版本的薪档
     *
     * @param stdVersionIds 薪酬标准表版本id
     * @param distinct 为true时同一版本下同名的薪档（各薪等下的同一薪档）只保留一个
     * @return key为版本id，每个版本都有（可能为空的）薪档列表
     */
    public static Map<Long, List<SalaryRankEntity>> querySalaryRankEntities(Set<Long> stdVersionIds,
                                                                            boolean distinct) {
        Map<Long, List<SalaryRankEntity>> result = Maps.newHashMapWithExpectedSize(stdVersionIds.size());
        stdVersionIds.forEach(id -> result.put(id, Lists.newArrayList()));
        Set<String> versionRankNames = Sets.newHashSetWithExpectedSize(16);
        for (DynamicObject rank : query("hcdm_rankgradeentrytodb", stdVersionIds)) {
            long stdVersionId = rank.getLong("salarystd.id");
            if (distinct && !versionRankNames.add(stdVersionId + "_" + rank.getString("name"))) {
                continue;
            }
            SalaryRankEntity rankEntity = new SalaryRankEntity();
            rankEntity.setId(rank.getLong("id"));
            rankEntity.setRankName(rank.getString("name"));
            result.get(stdVersionId).add(rankEntity);
        }
        return result;
    }

    private static DynamicObject[] query(String entityName, Set<Long> stdVersionIds) {
        return new HRBaseServiceHelper(entityName).query("id,name,number,salarystd",
            new QFilter[] {new QFilter("salarystd.id", "in", stdVersionIds)});
    }
}
