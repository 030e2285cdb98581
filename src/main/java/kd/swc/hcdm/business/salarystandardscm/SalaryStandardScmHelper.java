/*
 * Reads salary structures to report which salary standard table each requested adjustment item
 * uses, and finds the salary system of each structure. The two static methods query the store
 * directly, share no state and need no call order. querySalaryStandardByScm filters structures by
 * both id sets and builds one keyed map per structure. In that map every requested item starts at
 * id 0 and is overwritten by matching entry rows. queryStdScmMapByStructureIds returns, per
 * structure id, a bare system object whose only set field is its id.
 */
package kd.swc.hcdm.business.salarystandardscm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 薪酬体系下薪酬结构与薪酬标准表的查询
 */
public class SalaryStandardScmHelper {

    private SalaryStandardScmHelper() {
    }

    /**
     * 按薪酬体系、薪酬结构、定调薪项目查询薪酬结构中配置的薪酬标准表
     *
     * @param param stdScmBoId、structureId、standardItemId，值均为Set<Long>
     * @return 每个薪酬结构一个map：key为“体系id_结构id_项目id”，value含id（薪酬标准表boid，0为未配置）和ismatchgraderank
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> querySalaryStandardByScm(Map<String, Object> param) {
        // All three keys are read without null checks, so callers must supply each set; the casts
        // are unchecked.
        Set<Long> stdScmBoIds = (Set<Long>)param.get("stdScmBoId");
        Set<Long> structureIds = (Set<Long>)param.get("structureId");
        Set<Long> standardItemIds = (Set<Long>)param.get("standardItemId");

        // Both conditions must hold, so a structure outside the given systems is dropped and the
        // result can hold fewer maps than structureIds.
        QFilter filter = new QFilter("id", "in", structureIds);
        filter.and("stdscm.id", "in", stdScmBoIds);
        DynamicObject[] structures = new SWCDataServiceHelper("hcdm_salarystructure").query(
            "id,stdscm,entryentity.standarditem,entryentity.salarystd,entryentity.ismatchgraderank", filter.toArray());

        // One map per returned structure, in query order; a map identifies its structure only
        // through its key prefix.
        List<Map<String, Object>> result = Lists.newArrayListWithExpectedSize(structures.length);
        for (DynamicObject structure : structures) {
            // Example: system 300 and structure 400 give "300_400_", and item 500 then yields the
            // key "300_400_500".
            String keyPrefix = structure.getLong("stdscm.id") + "_" + structure.getLong("id") + "_";
            Map<String, Object> standardMap = Maps.newHashMapWithExpectedSize(16);
            for (Long itemId : standardItemIds) {
                // Every requested item gets a key even when the structure has no entry for it;
                // this default is an immutable single-entry map without ismatchgraderank.
                standardMap.put(keyPrefix + itemId, Collections.singletonMap("id", 0L));
            }
            for (DynamicObject entry : structure.getDynamicObjectCollection("entryentity")) {
                long itemId = entry.getLong("standarditem.id");
                // Entry rows for items that were not requested are skipped, so no extra keys
                // appear.
                if (!standardItemIds.contains(itemId)) {
                    continue;
                }
                // A fresh map replaces the default; if one structure lists the same item twice,
                // the later entry row wins.
                Map<String, Object> standard = Maps.newHashMapWithExpectedSize(2);
                standard.put("id", entry.getLong("salarystd.id"));
                standard.put("ismatchgraderank", entry.getString("ismatchgraderank"));
                standardMap.put(keyPrefix + itemId, standard);
            }
            result.add(standardMap);
        }
        return result;
    }

    /**
     * 查询薪酬结构所属的薪酬体系
     *
     * @param structureIds 薪酬结构id
     * @return key为薪酬结构id，value为薪酬体系行，首列为薪酬体系id
     */
    public static Map<Long, List<DynamicObject>> queryStdScmMapByStructureIds(Set<Long> structureIds) {
        // Structure ids not found in the store produce no key in the result.
        DynamicObject[] structures = new SWCDataServiceHelper("hcdm_salarystructure").query("id,stdscm",
            new QFilter[] {new QFilter("id", "in", structureIds)});
        SWCDataServiceHelper stdScmHelper = new SWCDataServiceHelper("hcdm_stdscm");
        Map<Long, List<DynamicObject>> result = Maps.newHashMapWithExpectedSize(structures.length);
        for (DynamicObject structure : structures) {
            // Nothing is read from the system entity; an empty object of its type gets only the id
            // taken from the structure row.
            DynamicObject stdScm = stdScmHelper.generateEmptyDynamicObject();
            stdScm.set("id", structure.getLong("stdscm.id"));
            // Each structure row adds one element to the list kept under its id.
            result.computeIfAbsent(structure.getLong("id"), k -> Lists.newArrayListWithExpectedSize(1)).add(stdScm);
        }
        return result;
    }
}
