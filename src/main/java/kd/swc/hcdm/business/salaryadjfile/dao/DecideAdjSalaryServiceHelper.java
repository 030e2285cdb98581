/*
 * Looks up existing salary adjustment records in two ways: records with no adjustment file,
 * grouped by a person dimension key, or all records under given files. The first way chains three
 * queries. It reads hcdm_stdscm ids by number, then relation persons matching employee number,
 * organization, country and those ids, and finally the records of those persons.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 已有定调薪记录查询，用于定调薪档案初始化的重复校验
 */
public class DecideAdjSalaryServiceHelper {

    /**
     * Both record queries share this field list, so callers get the same columns either way.
     */
    private static final String RECORD_PROPERTIES =
        "id,salaryadjfile,salaryadjfile.number,relpersonid,datasource,standarditem,standarditem.id,bsed,bsled";

    private DecideAdjSalaryServiceHelper() {
    }

    /**
     * 按人员编号+薪酬管理组织id+薪酬管理属地id+薪酬体系编号查询没有定调薪档案的已有定调薪记录
     *
     * @param empNumbers 人员编号
     * @param orgIds 薪酬管理组织id
     * @param countryIds 薪酬管理属地id
     * @param stdScmNumbers 薪酬体系编号
     * @return key为人员编号、组织id、属地id、体系编号依次拼接，value为定调薪记录
     */
    public static Map<String, List<DynamicObject>> queryInitInfoByDimensionNumber(Set<String> empNumbers,
                                                                                  Set<Long> orgIds, Set<Long> countryIds, Set<String> stdScmNumbers) {
        // 人员信息上的薪酬体系可能是体系或其版本，按编号取全部
        DynamicObject[] stdScms = new SWCDataServiceHelper("hcdm_stdscm").query("id,number",
            new QFilter[] {new QFilter("number", "in", stdScmNumbers)});
        // Keyed by id, which is unique per row, so toMap cannot hit a duplicate key; several ids
        // may share one number and then yield the same key text.
        Map<Long, String> stdScmNumberMap =
            Arrays.stream(stdScms).collect(Collectors.toMap(o -> o.getLong("id"), o -> o.getString("number")));

        QFilter personFilter = new QFilter("empnumber", "in", empNumbers);
        personFilter.and("org.id", "in", orgIds);
        personFilter.and("country.id", "in", countryIds);
        personFilter.and("stdscm.id", "in", stdScmNumberMap.keySet());
        DynamicObject[] persons = new SWCDataServiceHelper("hcdm_decadjrelperson")
            .query("id,empnumber,org,country,stdscm", personFilter.toArray());
        // The key joins employee number, org id, country id and system number with no separator.
        // For example, E001, 10, 20 and S1 give E0011020S1, so callers must build their lookup key
        // the same way.
        Map<Long, String> personKeyMap = Arrays.stream(persons).collect(Collectors.toMap(o -> o.getLong("id"),
            o -> o.getString("empnumber") + o.getLong("org.id") + o.getLong("country.id")
                + stdScmNumberMap.get(o.getLong("stdscm.id"))));

        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(RECORD_PROPERTIES,
            new QFilter[] {new QFilter("relpersonid", "in", personKeyMap.keySet())});
        // Only records whose salaryadjfile id is 0, meaning no file is linked, are kept.
        // groupingBy gathers every record whose person maps to the same key into one list.
        return Arrays.stream(records).filter(o -> o.getLong("salaryadjfile.id") == 0L)
            .collect(Collectors.groupingBy(o -> personKeyMap.get(o.getLong("relpersonid"))));
    }

    /**
     * 查询定调薪档案下已有的定调薪记录
     *
     * @param fileIds 定调薪档案boid
     * @return 定调薪记录
     */
    public static DynamicObject[] queryInitInfoBySalaryAdjFile(Set<Long> fileIds) {
        // Returns a flat array with no grouping; records are tied back to their files through the
        // salaryadjfile field.
        return new SWCDataServiceHelper("hcdm_salaryadjrecord").query(RECORD_PROPERTIES,
            new QFilter[] {new QFilter("salaryadjfile.id", "in", fileIds)});
    }
}
