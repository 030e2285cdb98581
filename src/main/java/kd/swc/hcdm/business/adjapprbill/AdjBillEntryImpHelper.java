/*
 * Serves salary adjustment detail import with lookups and standard matching. getMatchStdResult
 * loads, in a few batched queries, file rows, scheme versions, structures, table versions and
 * coefficient versions. For each file and item it then walks scheme to structure entry to table
 * version to coefficient, and stops at the first missing link with its StdTabNotFoundType. The
 * match results feed getUseRankFlag, getStdSourceVids and the version lookups. queryVersions and
 * coverVersion are the shared version-selection rules that the file services also use.
 */
package kd.swc.hcdm.business.adjapprbill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

/**
 * 定调薪明细导入的查询与薪酬标准匹配
 */
public class AdjBillEntryImpHelper {

    /**
     * Only static methods are offered, so no instances are made.
     */
    private AdjBillEntryImpHelper() {
    }

    /**
     * 根据工号查询员工
     *
     * @param empNumbers 工号
     * @return 员工
     */
    public static DynamicObject[] getEmployeeByEmpnumber(Set<String> empNumbers) {
        return new SWCDataServiceHelper("hrpi_employee").query("id,empnumber",
            new QFilter[] {new QFilter("empnumber", "in", empNumbers)});
    }

    /**
     * 根据名称查询频度，同名频度按国家地区各有一条
     *
     * @param names 频度名称
     * @return 频度
     */
    public static DynamicObject[] getFrequencyByName(Set<String> names) {
        // No country filter is applied. Callers choose among same-named rows by their country.
        return new SWCDataServiceHelper("hsbs_frequency").query("id,name,country",
            new QFilter[] {new QFilter("name", "in", names)});
    }

    /**
     * 查询薪酬结构及其定调薪项目分录
     *
     * @param structureIds 薪酬结构id
     * @return 薪酬结构
     */
    public static DynamicObject[] getSalayStructure(Set<Long> structureIds) {
        return new SWCDataServiceHelper("hcdm_salarystructure").query(
            "id,entryentity.standarditem,entryentity.salarystd,entryentity.ismatchgraderank",
            new QFilter[] {new QFilter("id", "in", structureIds)});
    }

    /**
     * 按档案版本、定调薪项目、生效日期匹配薪酬标准
     *
     * @param params 匹配参数
     * @return 档案版本id -> 定调薪项目id -> 匹配结果
     */
    public static Map<Long, Map<Long, SalaryStdMatchResultNew>> getMatchStdResult(
        List<MatchStdTableWithAdjFileParam> params) {
        // Keyed by the file id the params carry, then by item id. A param whose file is not found
        // gets no entry at all.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> result = new HashMap<>(params.size());
        // 人员语义取值读取的档案字段也一并查询
        Map<String, String> detailToRecord = AdjDetailFieldMappingHelper.getAdjDetailFieldToRecordField();
        // Maps each detail field to its contrast config id. Only fields present in both maps yield
        // person values.
        Map<String, Long> detailToContrast = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();
        // The set drops duplicate field names from the selection and keeps the base fields first.
        Set<String> fileProps = new LinkedHashSet<>(Arrays.asList("id", "boid", "stdscm", "salaystructure"));
        fileProps.addAll(detailToRecord.values());
        // Matched on id, so each param's adjFileId must be a file row id. The same id keys the
        // result map.
        Map<Long, DynamicObject> files = toIdMap(new SWCDataServiceHelper("hcdm_adjfileinfo").query(
            String.join(",", fileProps), new QFilter[] {new QFilter("id", "in",
                params.stream().map(MatchStdTableWithAdjFileParam::getAdjFileId).collect(Collectors.toSet()))}));
        // Only audited ("C") scheme versions count.
        Map<Long, List<DynamicObject>> scmVersions = queryVersions("hcdm_stdscm", "id,boid,bsed,bsled",
            files.values().stream().map(file -> file.getLong("stdscm.id")).collect(Collectors.toSet()), "C");
        Map<Long, DynamicObject> structures = toIdMap(getSalayStructure(
            files.values().stream().map(file -> file.getLong("salaystructure.id")).collect(Collectors.toSet())));
        // Takes the standard ids of every structure entry, not only the requested items, so a
        // single query covers all of them.
        Set<Long> stdBoids = structures.values().stream()
            .flatMap(obj -> obj.getDynamicObjectCollection("entryentity").stream())
            .map(entry -> entry.getLong("salarystd.id")).collect(Collectors.toSet());
        Map<Long, List<DynamicObject>> stdVersions =
            queryVersions("hcdm_salarystandard", "id,boid,bsed,bsled,coefficient,entryentity.standarditem",
                stdBoids, "C");
        Map<Long, List<DynamicObject>> coeffVersions = queryVersions("hcdm_coefficient", "id,boid,bsed,bsled",
            stdVersions.values().stream().flatMap(List::stream).map(std -> std.getLong("coefficient.id"))
                .collect(Collectors.toSet()), "C");

        // Collects the matched table version ids, so range data can be loaded once after the loop.
        Map<Long, DynamicObject> stdVersionById = new HashMap<>(16);
        // The checks run in a fixed order. Example: if a scheme version covers bsed but the
        // structure lacks the item, the result gets stdScmVid and ITEM_NOTEXIST_INSCM, and no
        // table fields.
        for (MatchStdTableWithAdjFileParam param : params) {
            DynamicObject file = files.get(param.getAdjFileId());
            if (file == null) {
                continue;
            }
            SalaryStdMatchResultNew matchResult = new SalaryStdMatchResultNew();
            // A repeated file and item pair replaces the earlier result.
            result.computeIfAbsent(param.getAdjFileId(), key -> new HashMap<>(16)).put(param.getStdItemId(),
                matchResult);
            Date bsed = param.getBsed();
            DynamicObject scmVersion = coverVersion(scmVersions.get(file.getLong("stdscm.id")), bsed);
            if (scmVersion == null) {
                matchResult.setStdTableNotFoundType(StdTabNotFoundType.NOSTDSCM_INBSED);
                continue;
            }
            matchResult.setStdScmVid(scmVersion.getLong("id"));
            DynamicObject structure = structures.get(file.getLong("salaystructure.id"));
            // A missing structure is reported the same way as an item missing from the scheme.
            DynamicObject scmEntry = structure == null ? null : findItemEntry(structure, param.getStdItemId());
            if (scmEntry == null) {
                matchResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSCM);
                continue;
            }
            // Any value other than "1", null included, is stored as "0".
            matchResult.setIsMatchGradeRank("1".equals(scmEntry.getString("ismatchgraderank")) ? "1" : "0");
            // A zero id means the entry names no standard table.
            if (scmEntry.getLong("salarystd.id") == 0L) {
                matchResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTSETSTD_INSCM);
                continue;
            }
            DynamicObject stdVersion = coverVersion(stdVersions.get(scmEntry.getLong("salarystd.id")), bsed);
            if (stdVersion == null) {
                matchResult.setStdTableNotFoundType(StdTabNotFoundType.STD_UNUSEABLE);
                continue;
            }
            // The table version covers bsed but does not list the item among its entries.
            if (findItemEntry(stdVersion, param.getStdItemId()) == null) {
                matchResult.setStdTableNotFoundType(StdTabNotFoundType.ITEM_NOTEXIST_INSTD);
                continue;
            }
            matchResult.setStdTableVid(stdVersion.getLong("id"));
            stdVersionById.put(stdVersion.getLong("id"), stdVersion);
            // A coefficient version is optional. If none covers bsed, coefficientVid stays null
            // and the match still counts.
            DynamicObject coeffVersion = coverVersion(coeffVersions.get(stdVersion.getLong("coefficient.id")), bsed);
            if (coeffVersion != null) {
                matchResult.setCoefficientVid(coeffVersion.getLong("id"));
            }
            matchResult.setPersonPropValue(getPersonPropValue(file, detailToRecord, detailToContrast));
        }
        // Run after the loop, so one grade query serves every matched table version.
        fillRangeData(result, stdVersionById.keySet());
        return result;
    }

    /**
     * 标准表版本下各定调薪项目是否启用薪档
     *
     * @param resultMap 标准匹配结果
     * @return 标准表版本id -> 匹配到该版本的定调薪项目id -> 是否启用薪档
     */
    public static Map<Long, Map<Long, Boolean>> getUseRankFlag(
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Groups item ids by the table version they matched, skipping unmatched results. The same
        // item can appear more than once when several files matched the same version.
        Map<Long, List<Long>> stdItemMap = new HashMap<>(16);
        resultMap.values().forEach(itemMap -> itemMap.forEach((itemId, matchResult) -> {
            if (matchResult.getStdTableVid() != null) {
                stdItemMap.computeIfAbsent(matchResult.getStdTableVid(), key -> new ArrayList<>(4)).add(itemId);
            }
        }));
        return DomainFactory.getInstance(SalaryStdApplicationService.class).getSalaryItemUseRankFlag(stdItemMap);
    }

    /**
     * 汇总匹配结果中的标准表版本id和系数表版本id，分别放在"stdTableVid"和"coefficientVid"下
     *
     * @param resultMap 标准匹配结果
     * @return "stdTableVid"/"coefficientVid" -> 版本id
     */
    public static Map<String, Set<Long>> getStdSourceVids(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Set<Long> stdTableVids = new HashSet<>(16);
        Set<Long> coefficientVids = new HashSet<>(16);
        // A null map still yields both keys, each with an empty set.
        if (resultMap != null) {
            resultMap.values().stream().flatMap(map -> map.values().stream()).forEach(matchResult -> {
                // Only positive ids are collected. Null and zero are left out.
                if (matchResult.getStdTableVid() != null && matchResult.getStdTableVid() > 0L) {
                    stdTableVids.add(matchResult.getStdTableVid());
                }
                if (matchResult.getCoefficientVid() != null && matchResult.getCoefficientVid() > 0L) {
                    coefficientVids.add(matchResult.getCoefficientVid());
                }
            });
        }
        Map<String, Set<Long>> vids = new HashMap<>(2);
        vids.put("stdTableVid", stdTableVids);
        vids.put("coefficientVid", coefficientVids);
        return vids;
    }

    /**
     * 查询薪酬标准表版本
     *
     * @param stdTableVids 标准表版本id
     * @return 版本id -> 标准表版本
     */
    public static Map<Long, DynamicObject> getStdTableInfo(Set<Long> stdTableVids) {
        return toIdMap(new SWCDataServiceHelper("hcdm_salarystandard").query("id,boid,number,name,frequency",
            new QFilter[] {new QFilter("id", "in", stdTableVids)}));
    }

    /**
     * 查询系数表版本
     *
     * @param coefficientVids 系数表版本id
     * @return 版本id -> 系数表版本
     */
    public static Map<Long, DynamicObject> getCoefficientInfo(Set<Long> coefficientVids) {
        return toIdMap(new SWCDataServiceHelper("hcdm_coefficient").query("id,boid,number,name",
            new QFilter[] {new QFilter("id", "in", coefficientVids)}));
    }

    /**
     * 填充标准表版本的薪等薪档范围：薪等id -> 该薪等下的薪档id
     */
    private static void fillRangeData(Map<Long, Map<Long, SalaryStdMatchResultNew>> result, Set<Long> stdTableVids) {
        // Grades keep query order under each table version. Each grade lists its rank ids in
        // rankentry order.
        Map<Long, Map<Long, List<Long>>> rangeByVid = new HashMap<>(stdTableVids.size());
        for (DynamicObject grade : GradeRankHelper.queryGrades(stdTableVids)) {
            rangeByVid.computeIfAbsent(grade.getLong("salarystd.id"), key -> new LinkedHashMap<>(16))
                .put(grade.getLong("id"), grade.getDynamicObjectCollection("rankentry").stream()
                    .map(entry -> entry.getLong("rank.id")).collect(Collectors.toList()));
        }
        // A table version with no grade rows leaves rangeData null.
        result.values().stream().flatMap(map -> map.values().stream())
            .filter(matchResult -> matchResult.getStdTableVid() != null)
            .forEach(matchResult -> matchResult.setRangeData(rangeByVid.get(matchResult.getStdTableVid())));
    }

    /**
     * 人员语义：对照属性id -> 档案版本上映射字段的值
     */
    private static Map<Long, Object> getPersonPropValue(DynamicObject file, Map<String, String> detailToRecord,
        Map<String, Long> detailToContrast) {
        // The field's type is read from hcdm_decadjrelperson metadata, while its value is read
        // from the file row under the same field name.
        MainEntityType personType = MetadataServiceHelper.getDataEntityType("hcdm_decadjrelperson");
        Map<Long, Object> propValues = new HashMap<>(16);
        for (Map.Entry<String, Long> contrast : detailToContrast.entrySet()) {
            String field = detailToRecord.get(contrast.getKey());
            DynamicProperty property = field == null ? null : personType.getProperty(field);
            Object value = null;
            // Only three kinds give a value. Base data gives its id, with zero treated as empty.
            // Date gives the date, with null dropped below. Multi base data gives the list of
            // fbasedataid, with an empty list skipped. Fields missing from the mapping or of any
            // other type are left out.
            if (property instanceof BasedataProp && file.getLong(field) != 0L) {
                value = file.getLong(field);
            } else if (property instanceof DateProp) {
                value = file.getDate(field);
            } else if (property instanceof MulBasedataProp && !file.getDynamicObjectCollection(field).isEmpty()) {
                value = file.getDynamicObjectCollection(field).stream().map(obj -> obj.getLong("fbasedataid"))
                    .collect(Collectors.toList());
            }
            if (value != null) {
                propValues.put(contrast.getValue(), value);
            }
        }
        return propValues;
    }

    /**
     * Returns the first entry for the item. A null itemId matches nothing.
     */
    private static DynamicObject findItemEntry(DynamicObject bill, Long itemId) {
        return bill.getDynamicObjectCollection("entryentity").stream()
            .filter(entry -> itemId != null && entry.getLong("standarditem.id") == itemId).findFirst().orElse(null);
    }

    /**
     * 查询状态为statuses且数据可用的版本（不含业务对象本身，即id等于boid的数据），按boid分组
     *
     * @param entity 实体名
     * @param selectProps 查询字段
     * @param boids 业务对象id
     * @param statuses 状态，如C已审核、D已失效
     * @return boid -> 版本
     */
    public static Map<Long, List<DynamicObject>> queryVersions(String entity, String selectProps, Set<Long> boids,
        String... statuses) {
        QFilter filter = new QFilter("boid", "in", boids);
        filter.and("status", "in", statuses);
        // Keeps only rows with datastatus "0", "1" or "2" in addition to the given statuses.
        filter.and("datastatus", "in", new String[] {"0", "1", "2"});
        DynamicObject[] versions = new SWCDataServiceHelper(entity).query(selectProps, new QFilter[] {filter});
        // Drops the business object row itself, where id equals boid. Boids with no versions are
        // absent, so callers get null lists for them.
        return Arrays.stream(versions).filter(version -> version.getLong("id") != version.getLong("boid"))
            .collect(Collectors.groupingBy(version -> version.getLong("boid")));
    }

    /**
     * 取生失效日期范围覆盖全部日期的第一个版本，失效日期为空视为2999-12-31
     *
     * @param versions 版本，可为null
     * @param dates 日期
     * @return 版本，没有时为null
     */
    public static DynamicObject coverVersion(List<DynamicObject> versions, Date... dates) {
        // A null list, such as for an unknown boid, gives null.
        if (versions == null) {
            return null;
        }
        // The first qualifying version in list order wins. Example: a version from 2024-01-01 with
        // no bsled counts as ending 2999-12-31, so it covers 2024-03-01 and 2024-05-31. With no
        // dates passed, allMatch is true and the first version is returned.
        return versions.stream().filter(version -> {
            Date bsled = version.getDate("bsled") == null ? SWCBaseUtils.getMaxLoseEffectDate()
                : version.getDate("bsled");
            return Arrays.stream(dates)
                .allMatch(date -> SWCDateTimeUtils.isCover(date, version.getDate("bsed"), bsled));
        }).findFirst().orElse(null);
    }

    /**
     * If an id appears twice, the first object is kept.
     */
    private static Map<Long, DynamicObject> toIdMap(DynamicObject[] objs) {
        return Arrays.stream(objs).collect(Collectors.toMap(obj -> obj.getLong("id"), Function.identity(),
            (obj1, obj2) -> obj1));
    }
}
