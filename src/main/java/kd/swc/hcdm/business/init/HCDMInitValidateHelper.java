/*
 * Validates rows imported to initialize salary-adjustment file data by passing one shared group
 * map (group key → row id → row object) through a fixed chain of checks. Rows are grouped by
 * adjustment file number, or by a concatenation of person and dimension fields when no file is
 * given. Each stage writes per-row messages into InitOutParam and removes the failing rows, so
 * later stages see only the rows that survived. Earlier stages also fill side maps (matched file
 * versions, matched employment records, employee ids) that later stages read. Some stages write
 * resolved objects such as the file version, salary standard, grade and rank back into the rows
 * themselves.
 */
package kd.swc.hcdm.business.init;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.mulentities.QuerySelectField;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.hbp.common.util.DomainFactory;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryGradeEntity;
import kd.sdk.swc.hcdm.common.stdtab.SalaryRankEntity;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.DecideAdjSalaryServiceHelper;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hcdm.business.salarystandard.GradeRankHelper;
import kd.swc.hcdm.business.salarystandardscm.SalaryStandardScmHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * Holds no instance state. Every member is static, and the only mutable data shared between stages
 * is what callers pass in: the group map, the side maps and InitOutParam.
 */
public class HCDMInitValidateHelper {

    private static final Log LOGGER = LogFactory.getLog(HCDMInitValidateHelper.class);

    /**
     * Fields every row must carry. A row with any of them null fails the required-input stage.
     * Entries with the related-person prefix are read from that part of the row, and
     * getDisplayName strips the prefix to find a label for the message.
     */
    private final static List<String> MUST_INPUT_FIELD =
        Lists.newArrayList("hcdm_decadjrelperson.empnumber", "needpush", "hcdm_decadjrelperson.org",
            "hcdm_decadjrelperson.country", "hcdm_decadjrelperson.empgroup",
            "hcdm_decadjrelperson.salaystructure", "hcdm_decadjrelperson.stdscm",
            "hcdm_decadjrelperson.assoadminorg", "standarditem", "frequency", "currency", "amount", "bsed",
            "salaryadjrsn");

    /**
     * Fields whose non-empty string values are appended in this order to form the group key of
     * rows with no file number. getGroupData skips empty values rather than failing the row.
     */
    private final static List<String> DIMENSION_FIELD =
        Lists.newArrayList("hcdm_decadjrelperson.empnumber", "hcdm_decadjrelperson.org.name",
            "hcdm_decadjrelperson.country.name", "hcdm_decadjrelperson.stdscm.name");

    /**
     * 数据导入之定调薪档案初始化-初始化业务校验
     *
     * @param dataMap
     * @param initOutParam
     * @param initInParam
     * @return
     */
    public static Map<String, Object> initValidate(Map<Long, DynamicObject> dataMap,
                                                   InitOutParam initOutParam, InitInParam initInParam) {
        // 数据按照定调薪档案编号分组，无定调薪档案编号按照导入的信息分组(人员编号，薪酬管理组织，薪酬管理属地，薪酬体系)
        Map<String, Map<Long, DynamicObject>> groupData = getGroupData(dataMap);

        // Each stage is followed by a log of the surviving row ids, numbered 1 to 10, so a row
        // that disappears can be traced to the stage that dropped it.
        LOGGER.info("HCDMInitValidateHelper initValidate groupData 1 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // The result stays empty unless rows survive every stage. Callers therefore get either an
        // empty map or one holding both "groupData" and "depempIds".
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(dataMap.size());

        // 字段必填校验
        validateMustInput(groupData, initOutParam);
        // validateMustInput removes failing rows from the inner maps but never drops a group. This
        // test therefore only fires when grouping produced nothing, for instance when every row
        // lacks both a file number and all dimension values.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 2 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 校验定调薪档案和其他关联信息的合法性（一致性）
        Map<Long, DynamicObject> midAdjFileVersion = new HashMap<>(16);
        // midAdjFileVersion is filled here with the file version matched for each row id and is
        // read by the employment stage next. The returned map is freshly built and holds only
        // groups that still have legal rows.
        groupData = validateDataLegal(groupData, initOutParam, midAdjFileVersion);
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 3 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 校验员工任职经历：明细表中的人员编号、行政组织、职务/岗位/标准岗位、生效日期需有对应（或覆盖）的任职经历
        Map<Long, Long> employeeIds = new HashMap<>(16);
        // Returns row id → matched employment record id and fills employeeIds with row id →
        // employee id; both feed the in-transit check. Failing rows are removed from their groups
        // in place, so groupData is not reassigned here.
        Map<Long, Long> depempIds = validateDepEmpValdate(groupData, initOutParam, employeeIds,
            midAdjFileVersion);

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 4 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 填充员工姓名
        groupData = fillEmptyName(groupData, initOutParam);
        // The employment stage can empty a group without removing it from the outer map, so this
        // test only fires when no group is left at all.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 5 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 薪酬标准表校验
        groupData = validateSalaryStdVersion(groupData, initOutParam);
        // validateSalaryStdVersion can write the matched standard version, grade id and rank id
        // back into the rows, so later stages and the caller see those resolved values.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 6 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 校验数据权限
        groupData = validatePerm(groupData, initOutParam);
        // Permission is checked on the file, adjustment reason, standard item and salary structure
        // of each surviving row.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 7 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 校验员工是否有在途的候选人定薪数据或定调薪申请单
        groupData =
            validateOnTheWayDate(groupData, depempIds, initOutParam, employeeIds);
        // depempIds and employeeIds were filled before the standard and permission stages. Entries
        // for rows removed since then are ignored inside the check by testing row ids against the
        // current groups.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 8 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // 重复性校验
        groupData = validateRepeat(groupData, initOutParam, initInParam);
        // validateRepeat prunes rows and groups inside the map it receives and returns that same
        // map.
        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 9 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        if (CollectionUtils.isEmpty(groupData)) {
            return result;
        }

        LOGGER.info("HCDMInitValidateHelper initValidate groupData 10 = {}",
            SerializationUtils.toJsonString(getMidIdsFromGroupData(groupData)));

        // depempIds is returned as the employment stage built it. Entries for rows removed by
        // later stages are not pruned, so lookups are meant to use the row ids left in groupData.
        result.put("groupData", groupData);
        result.put("depempIds", depempIds);
        return result;
    }

    /**
     * Flattens every row id across all groups into one set. It is used only to log progress
     * between stages.
     */
    private static Set<Long> getMidIdsFromGroupData(Map<String, Map<Long, DynamicObject>> groupData) {
        Set<Long> groupMidIds = Sets.newHashSetWithExpectedSize(100);
        groupData.values().stream().map(Map::keySet).forEach(groupMidIds::addAll);
        return groupMidIds;
    }

    /**
     * Collects rows by employee number across all groups, loads the matching employees in one
     * query, and writes each person's name into the rows. The map is returned unchanged, so this
     * step never removes rows or adds messages.
     */
    private static Map<String, Map<Long, DynamicObject>> fillEmptyName(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {

        Map<String, List<DynamicObject>> emptyNameMap =
            Maps.newHashMapWithExpectedSize(groupData.size());
        // Rows sharing one employee number are collected into one list even when they sit in
        // different groups, so one employee record fills all of them.
        groupData.forEach((key, value) -> {
            value.forEach((mid, dy) -> {
                List<DynamicObject> list = emptyNameMap.computeIfAbsent(
                    dy.getString("hcdm_decadjrelperson.empnumber"),
                    k -> Lists.newArrayListWithExpectedSize(value.size()));
                list.add(dy);
            });
        });

        if (CollectionUtils.isEmpty(emptyNameMap)) {
            return groupData;
        }
        DynamicObject[] dynamicObjects =
            SalaryAdjFileServiceHelper.queryEmployeeByempNum(emptyNameMap.keySet());

        // 填充姓名
        if (!CollectionUtils.isEmpty(emptyNameMap)) {
            setEmptyName(emptyNameMap, dynamicObjects);
        }

        return groupData;
    }

    /**
     * Runs the required-field check group by group and drops failing rows from each inner map in
     * place. Groups left empty stay in the outer map until validateDataLegal builds a new one. The
     * message template receives the joined labels of the missing fields.
     */
    public static void validateMustInput(Map<String, Map<Long, DynamicObject>> groupData,
                                         InitOutParam initOutParam) {
        Map<String, QuerySelectField> fieldMap = getFieldAlias();
        String msg =
            ResManager.loadKDString("{0}不能为空。", "HCDMInitValidateServiceHelper_0",
                "swc-hcdm-business");

        groupData.forEach((key, dataMap) -> {
            Set<Long> errIds = checkFieldMustInput(dataMap, initOutParam, msg, fieldMap);
            if (!CollectionUtils.isEmpty(errIds)) {
                removeErrorData(dataMap, errIds);
            }
        });
    }

    /**
     * 数据导入之定调薪档案初始化-校验定调薪档案和其他关联信息的合法性（一致性）
     *
     * @param groupData
     * @param initOutParam
     * @param midAdjFileVersion
     * @return
     */
    public static Map<String, Map<Long, DynamicObject>> validateDataLegal(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam,
        Map<Long, DynamicObject> midAdjFileVersion) {
        // Rows are split by whether they carry a file number. Numbered rows are checked against
        // the stored file, and the rest are checked for a link between their structure and scheme.
        // The group key of every unnumbered row is recorded, so a set avoids duplicates when one
        // group has many rows.
        Set<Object> adjFileNumber = Sets.newHashSetWithExpectedSize(groupData.size());
        Map<String, Map<Long, DynamicObject>> result =
            Maps.newHashMapWithExpectedSize(groupData.size());
        Set<String> noFileNumberDataSet = Sets.newHashSetWithExpectedSize(groupData.size());
        Set<Long> structureIds = Sets.newHashSetWithExpectedSize(groupData.size());
        groupData.forEach((number, dataMap) -> {
            dataMap.forEach((key, data) -> {
                if (null != data.get("salaryadjfile.number")) {
                    adjFileNumber.add(data.get("salaryadjfile.number"));
                } else {
                    structureIds.add(data.getLong("hcdm_decadjrelperson.salaystructure.id"));
                    noFileNumberDataSet.add(number);
                }
            });
        });
        // 检查是否填写了定调薪档案，有定调薪档案的话，检查定调薪档案是否存在
        checkADJFileInfo(groupData, initOutParam, adjFileNumber, result, midAdjFileVersion);

        // 无定调薪档案编号的数据，需要检查薪酬结构是否在薪酬体系中
        checkStdAndStructureWithNoADJFileNumber(groupData, result, structureIds, noFileNumberDataSet,
            initOutParam);
        // Only groups placed into result by the two helpers survive. A group whose file was not
        // found, whose status failed, or whose rows all failed drops out here.
        return result;
    }

    /**
     * Matches each row to a salary standard through its scheme, structure and standard item. It
     * then matches the standard version that covers the row's effective date and checks grade and
     * rank against that version. Rows are keyed by a "scheme_structure_item" string, and the
     * standard query returns maps keyed the same way.
     */
    public static Map<String, Map<Long, DynamicObject>> validateSalaryStdVersion(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        int groupSize = groupData.size();
        Set<Long> stdScmIds = Sets.newHashSetWithExpectedSize(groupSize);
        Set<Long> structurerIds = Sets.newHashSetWithExpectedSize(groupSize);
        Set<Long> salaryItemIds = Sets.newHashSetWithExpectedSize(groupSize);
        Map<String, Set<Long>> midMap = Maps.newHashMapWithExpectedSize(groupSize);
        Map<Long, DynamicObject> midAndDataMap = Maps.newHashMapWithExpectedSize(groupSize);
        groupData.forEach((number, dataMap) -> {
            dataMap.forEach((key, data) -> {
                long structureId = data.getLong("hcdm_decadjrelperson.salaystructure.id");
                long stdScmId = data.getLong("hcdm_decadjrelperson.stdscm.id");
                long stdItemId = data.getLong("standarditem.id");
                structurerIds.add(structureId);
                stdScmIds.add(stdScmId);
                salaryItemIds.add(stdItemId);
                // Example: scheme 101, structure 202 and item 303 give the key "101_202_303", and
                // every row with those three ids shares one entry in midMap.
                String str = String.valueOf(stdScmId).concat("_").concat(String.valueOf(structureId))
                    .concat("_").concat(String.valueOf(stdItemId));
                Set<Long> set =
                    midMap.computeIfAbsent(str, k -> Sets.newHashSetWithExpectedSize(dataMap.size()));
                set.add(key);
                midAndDataMap.put(key, data);
            });
        });

        Map<String, Object> param = Maps.newHashMapWithExpectedSize(4);
        param.put("stdScmBoId", stdScmIds);
        param.put("structureId", structurerIds);
        param.put("standardItemId", salaryItemIds);
        // All three id sets are sent in one query. Each returned map is read as key → standard
        // info map, with at least "id" and "ismatchgraderank" used below.
        List<Map<String, Object>> standars =
            SalaryStandardScmHelper.querySalaryStandardByScm(param);

        String errorMsg = ResManager.loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。",
            "HCDMInitValidateHelper_7", "swc-hcdm-business");

        Set<Long> errorMids = Sets.newHashSetWithExpectedSize(midAndDataMap.size());

        // 标准表没有数据，如果有薪等和薪档，那么认为这条数据校验失败
        if (CollectionUtils.isEmpty(standars)) {
            // With no standard found at all, only rows that name a grade or a rank fail. Rows
            // naming neither pass this stage untouched.
            midAndDataMap.forEach((mid, dy) -> {
                if (null != dy.get("grade") || null != dy.get("rank")) {
                    initOutParam.addErrorMsg(mid, errorMsg);
                    errorMids.add(mid);
                }
            });
            return removeGroupErrorData(groupData, errorMids, initOutParam);
        }

        // 获取能匹配上薪酬标准表的数据范围id
        Set<Long> standarIds = Sets.newHashSetWithExpectedSize(midMap.size());
        Map<Long, Set<String>> standarIdAndKeyInfoMap =
            Maps.newHashMapWithExpectedSize(midMap.size());
        // Result keys not present in midMap are ignored. checkIsMatchGradeRank links usable
        // standard ids to their keys and records the rows that cannot use the standard.
        for (Map<String, Object> standarMap : standars) {
            for (Map.Entry<String, Object> entry : standarMap.entrySet()) {
                Map<String, Object> value = (Map<String, Object>)entry.getValue();
                String key = entry.getKey();
                LOGGER.info("standars key {}", key);
                if (midMap.containsKey(key)) {
                    checkIsMatchGradeRank(midMap, midAndDataMap, standarIds, standarIdAndKeyInfoMap,
                        value, key, initOutParam, errorMids);
                }
            }
        }

        // With no usable standard id there is nothing to match versions against. Remaining rows
        // either passed without a standard or are already in errorMids.
        if (CollectionUtils.isEmpty(standarIds)) {
            return removeGroupErrorData(groupData, errorMids, initOutParam);
        }

        // 根据薪酬标准表范围id去查对应的历史版本数据
        DynamicObject[] dynamicObjects = new SWCDataServiceHelper(
            "hcdm_salarystandard").query("bsled,bsed,id,boid",
                new QFilter[] {new QFilter("boid", "in", standarIds),
                    new QFilter("status", "=", "C"), new QFilter("id", "not in", standarIds),
                    new QFilter("datastatus", "in", new String[] {"1", "2", "0"})});

        // 组装后：key是所属id，value是对应标准表的历史版本们
        Map<Long, List<DynamicObject>> listMap =
            Arrays.stream(dynamicObjects).collect(Collectors.groupingBy(o -> o.getLong("boid")));

        // The query above loads rows whose boid is a matched standard id but whose own id is not,
        // filtered by status and datastatus, and they are grouped by boid here. Each standard's
        // versions are checked only against the keys that pointed to it. A standard with no
        // version rows is never visited, so its rows neither match nor fail here.
        for (Map.Entry<Long, List<DynamicObject>> entry : listMap.entrySet()) {
            checkStandardInfo(midAndDataMap, standarIdAndKeyInfoMap.get(entry.getKey()),
                entry.getValue(), midMap, errorMids, initOutParam);
        }

        // Every row collected in errorMids is pruned from its group, and groups left empty are
        // removed.
        return removeGroupErrorData(groupData, errorMids, initOutParam);
    }

    /**
     * Decides, for every row sharing one key, whether the standard found for that key can be used.
     * A missing value or an id of 0 means no standard. The row then fails with one of three
     * messages, chosen by whether it names a grade or rank and whether it names a salary standard.
     * A row naming none of the three passes without being linked to any standard.
     */
    private static void checkIsMatchGradeRank(Map<String, Set<Long>> midMap,
                                              Map<Long, DynamicObject> midAndDataMap, Set<Long> standarIds,
                                              Map<Long, Set<String>> standarIdAndKeyInfoMap, Map<String, Object> value, String key,
                                              InitOutParam initOutParam, Set<Long> errorMids) {
        String standarErrMsg = ResManager.loadKDString(
            "工号{0}：当前定调薪项目{1}没有可用薪酬标准表，请确认。", "HCDMInitValidateHelper_23", "swc-hcdm-business");
        String gradeRankErrorMsg = ResManager.loadKDString(
            "工号{0}：当前定调薪项目{1}没有可用薪等、薪档，请确认。", "HCDMInitValidateHelper_22", "swc-hcdm-business");
        String isMatchGradeRankErrorMsg =
            ResManager.loadKDString("工号{0}：当前定调薪项目{1}没有可用薪酬标准表、薪等、薪档，请确认。",
                "HCDMInitValidateHelper_24", "swc-hcdm-business");
        Set<Long> mids = midMap.get(key);
        for (Long mid : mids) {
            DynamicObject midDy = midAndDataMap.get(mid);
            if (null == value || 0L == (Long)value.get("id")) {
                if (null == midDy.get("grade") && null == midDy.get("rank")) {
                    if (0 != midDy.getLong("salarystd.id")) {
                        String tempMsg = MessageFormat.format(standarErrMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    }
                } else {
                    if (0 != midDy.getLong("salarystd.id")) {
                        String tempMsg = MessageFormat.format(isMatchGradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    } else {
                        String tempMsg = MessageFormat.format(gradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    }
                }
            } else {
                // 需要判断标准表配置是否正确
                Object grade = midDy.get("grade");
                Object rank = midDy.get("rank");
                // 薪等薪档都为空，直接匹配
                if (null == grade && null == rank) {
                    // With neither grade nor rank, any standard found is accepted, and its id is
                    // linked to this key for the version check.
                    standarIds.add((Long)value.get("id"));
                    Set<String> keyInfoId =
                        standarIdAndKeyInfoMap.computeIfAbsent((Long)value.get("id"),
                            k -> Sets.newHashSetWithExpectedSize(4));
                    keyInfoId.add(key);
                } else {
                    // A row naming a grade or rank needs the standard's grade/rank matching flag
                    // set. An empty flag or "0" fails the row; any other value accepts it in the
                    // same way as the branch above.
                    String isMatchGradeRank = (String)value.get("ismatchgraderank");
                    if (SWCStringUtils.isEmpty(isMatchGradeRank)
                        || SWCStringUtils.equals("0", isMatchGradeRank)) {
                        String tempMsg = MessageFormat.format(gradeRankErrorMsg,
                            midDy.getString("hcdm_decadjrelperson.empnumber"),
                            midDy.getString("standarditem.name"));
                        initOutParam.addErrorMsg(mid, tempMsg);
                        errorMids.add(mid);
                    } else {
                        standarIds.add((Long)value.get("id"));
                        Set<String> keyInfoId =
                            standarIdAndKeyInfoMap.computeIfAbsent((Long)value.get("id"),
                                k -> Sets.newHashSetWithExpectedSize(4));
                        keyInfoId.add(key);
                    }
                }

            }
        }
    }

    /**
     * 数据导入之定调薪档案初始化-校验定调薪档案状态，仅支持向“已审核”或“已失效”的档案初始化数据
     *
     * @param dynamicObject
     * @param mIds
     * @param initOutParam
     * @return
     */
    private static boolean checkFileStatus(DynamicObject dynamicObject, Set<Long> mIds,
                                           InitOutParam initOutParam) {

        String statusErrorMsg = ResManager.loadKDString(
            "仅支持向“已审核”或“已失效”的档案初始化数据，当前档案编号：{0}状态不符合，请调整。", "HCDMInitValidateHelper_1",
            "swc-hcdm-business");
        String status = dynamicObject.getString("status");
        // Only status codes C and D pass. On failure every row in the file's group gets the same
        // message naming the file number, and the caller then leaves the whole group out.
        if (!("C".equals(status) || "D".equals(status))) {
            String errorMsg = MessageFormat.format(statusErrorMsg, dynamicObject.getString("number"));
            for (Long mId : mIds) {
                initOutParam.addErrorMsg(mId, errorMsg);
            }
            return false;
        }
        return true;
    }

    /**
     * 数据导入之定调薪档案初始化-校验数据与匹配到的档案版本内信息是否一致
     *
     * @param dataMap
     * @param initOutParam
     * @param consistentInfoMsg
     * @return
     */
    private static Set<Long> checkDataLegal(Map<String, QuerySelectField> fieldMap,
                                            Map<Long, DynamicObject> dataMap, InitOutParam initOutParam, String consistentInfoMsg) {
        Set<Long> result = Sets.newHashSetWithExpectedSize(16);
        if (CollectionUtils.isEmpty(dataMap)) {
            return result;
        }
        dataMap.forEach((mId, dynamicObject) -> {
            // Only checkMatchAdjFileVersion sets salaryadjfilevid, so rows without a matched
            // version are skipped here instead of failing.
            DynamicObject adjFileVersionObj = (DynamicObject)dynamicObject.get("salaryadjfilevid");
            if (adjFileVersionObj != null) {
                List<String> errorFiledList = Lists.newArrayListWithExpectedSize(4);
                // Each mismatching field adds "label:imported value" to the list. Example: a wrong
                // country and a wrong org give one message naming both, joined by "、".
                if (dynamicObject.getLong("hcdm_decadjrelperson.country.id") != adjFileVersionObj
                    .getLong("country.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("country"), fieldMap);
                    errorFiledList
                        .add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.country.name"));
                }
                if (dynamicObject.getLong("hcdm_decadjrelperson.org.id") != adjFileVersionObj
                    .getLong("org.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("org"), fieldMap);
                    errorFiledList
                        .add(displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.org.name"));
                }
                if (dynamicObject.getLong("hcdm_decadjrelperson.stdscm.id") != adjFileVersionObj
                    .getLong("stdscm.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("stdscm"), fieldMap);
                    errorFiledList.add(
                        displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.stdscm.name"));
                }
                if (dynamicObject.getLong("hcdm_decadjrelperson.salaystructure.id") != adjFileVersionObj
                    .getLong("salaystructure.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("salaystructure"), fieldMap);
                    errorFiledList.add(displayName + ":"
                        + dynamicObject.getString("hcdm_decadjrelperson.salaystructure.name"));
                }
                if (dynamicObject.getLong("hcdm_decadjrelperson.assoadminorg.id") != adjFileVersionObj
                    .getLong("assoadminorg.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("assoadminorg"), fieldMap);
                    errorFiledList.add(displayName + ":"
                        + dynamicObject.getString("hcdm_decadjrelperson.assoadminorg.number"));
                }
                if (dynamicObject.getLong("hcdm_decadjrelperson.empgroup.id") != adjFileVersionObj
                    .getLong("empgroup.id")) {
                    String displayName = getDisplayName(Sets.newHashSet("empgroup"), fieldMap);
                    errorFiledList.add(
                        displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.empgroup.number"));
                }
                // The employee number is compared as a string. The required-input stage has
                // already removed rows where it is null.
                if (!dynamicObject.getString("hcdm_decadjrelperson.empnumber")
                    .equals(adjFileVersionObj.getString("employee.empnumber"))) {
                    String displayName = getDisplayName(Sets.newHashSet("empnumber"), fieldMap);
                    errorFiledList.add(
                        displayName + ":" + dynamicObject.getString("hcdm_decadjrelperson.empnumber"));
                }
                if (!CollectionUtils.isEmpty(errorFiledList)) {
                    String errorMsg = MessageFormat.format(consistentInfoMsg,
                        String.join("、", errorFiledList));
                    initOutParam.addErrorMsg(mId, errorMsg);

                    result.add(mId);
                }
            }
        });

        return result;
    }

    /**
     * A row passes only if its file (when given), adjustment reason, standard item and salary
     * structure all lie in the id sets the user may access. Failing rows are removed from their
     * group, and groups left empty are left out of the new map.
     */
    public static Map<String, Map<Long, DynamicObject>> validatePerm(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {
        // Only file ids from rows that survived the earlier stages are sent to the data-rule
        // query.
        Set<Long> fileIds = collectImportFileIds(groupData);
        Map<String, Set<Long>> importDatas = Maps.newHashMapWithExpectedSize(4);
        importDatas.put("salaryadjfile", fileIds);

        Map<String, Set<Long>> permDatas = getDataWithPerm(importDatas);

        Map<String, QuerySelectField> fieldMap = getFieldAlias();

        String errMsg = ResManager.loadKDString("当前没有{0}权限，请确认。",
            "HCDMInitValidateHelper_2", "swc-hcdm-business");
        Map<String, Map<Long, DynamicObject>> result =
            Maps.newHashMapWithExpectedSize(groupData.size());

        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            String dimensionNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            Set<Long> errIds = checkPerm(permDatas, dataMap, initOutParam, errMsg, fieldMap);
            if (CollectionUtils.isEmpty(errIds)) {
                result.put(dimensionNumber, dataMap);
            } else {
                removeErrorData(dataMap, errIds);
                if (!CollectionUtils.isEmpty(dataMap)) {
                    result.put(dimensionNumber, dataMap);
                }
            }
        }
        return result;
    }

    /**
     * 收集已经成功校验的数据中，填写了定调薪档案的数据的档案id
     *
     * @param groupData
     * @return
     */
    private static Set<Long> collectImportFileIds(Map<String, Map<Long, DynamicObject>> groupData) {
        // 导入文件中所有填写了的档案id
        Set<Long> adjFileIds = new HashSet<>(1000);
        // Rows with no file, or with a file reference whose id is 0, add nothing.
        for (Map.Entry<String, Map<Long, DynamicObject>> outEntry : groupData.entrySet()) {
            Map<Long, DynamicObject> dataMap = outEntry.getValue();
            for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
                DynamicObject value = entry.getValue();
                if (null != value.get("salaryadjfile") && 0 != value.getLong("salaryadjfile.id")) {
                    adjFileIds.add(value.getLong("salaryadjfile.id"));
                }
            }
        }
        return adjFileIds;
    }

    /**
     * 数据导入之定调薪档案初始化-重复校验
     *
     * @param groupData
     * @param initOutParam
     * @param initInParam
     */
    public static Map<String, Map<Long, DynamicObject>> validateRepeat(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam,
        InitInParam initInParam) {
        // 校验任务内数据的生失效日期是否重叠
        checkCurTaskInfo(groupData, initOutParam);

        // 区分是否有定调薪档案编号
        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap =
            Maps.newHashMapWithExpectedSize(groupData.size());
        // Groups are split by whether they were keyed by file number or by dimension string,
        // because existing records are looked up differently for each. checkCurTaskInfo above
        // prunes groupData in place, so its return value is not needed.
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap =
            Maps.newHashMapWithExpectedSize(groupData.size());

        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            String number = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            for (Map.Entry<Long, DynamicObject> en : dataMap.entrySet()) {
                DynamicObject data = en.getValue();
                // setDimensionNumber returns the size of the map it has just written to, which is
                // always at least 1. The first row of each group therefore decides which map the
                // whole group goes to.
                int result =
                    setDimensionNumber(salaryadjFileNumberMap, dimensionNumberMap, number, dataMap, data);
                if (result > 0) {
                    break;
                }
            }
        }

        // 校验已有定调薪记录中是否存在重复数据
        checkRecordInfo(groupData, salaryadjFileNumberMap, dimensionNumberMap, initOutParam);

        // checkCurTaskInfo and the record checks both edit groupData in place, and the same map is
        // returned.
        return groupData;
    }

    /**
     * Puts the whole group under its key in one of the two maps, chosen by whether this row has a
     * file number.
     */
    private static int setDimensionNumber(HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap,
                                          HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, String number,
                                          Map<Long, DynamicObject> dataMap, DynamicObject data) {
        int result;
        if (null != data.get("salaryadjfile.number")) {
            salaryadjFileNumberMap.put(number, dataMap);
            result = salaryadjFileNumberMap.size();
        } else {
            dimensionNumberMap.put(number, dataMap);
            result = dimensionNumberMap.size();
        }
        return result;
    }

    /**
     * Each lookup runs only when its map holds groups, so no query is made with empty criteria.
     */
    private static void checkRecordInfo(Map<String, Map<Long, DynamicObject>> groupData,
                                        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap,
                                        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, InitOutParam initOutParam) {
        if (!CollectionUtils.isEmpty(salaryadjFileNumberMap)) {
            checkInitInfoInRecordByAdjFileNumber(groupData, salaryadjFileNumberMap, initOutParam);
        }
        if (!CollectionUtils.isEmpty(dimensionNumberMap)) {
            checkInitInfoInRecordByDimensionNumber(groupData, dimensionNumberMap, initOutParam);
        }
    }

    /**
     * 数据导入之定调薪档案初始化-校验员工数据
     *
     * @param groupData
     * @param initOutParam
     */
    private static Map<Long, Long> validateDepEmpValdate(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam,
        Map<Long, Long> employeeIds, Map<Long, DynamicObject> midAdjFileVersion) {

        // Matches each row to an employment record. Rows missing an admin org, or missing all of
        // position, standard position and job, are matched by employee number alone. The other
        // rows are matched by employee number, admin org and at least one of those three. A
        // missing match fails a row only when needpush is true, and failing rows are removed from
        // their groups in place.
        int size = groupData.size();

        // 人员编号，行政组织，岗位，标准岗位，职务 主要用于推送算薪
        Set<Object> empnumberSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> positionEmptySet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> adminorgSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> positionSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> stdpositionSet = Sets.newHashSetWithExpectedSize(size);
        Set<Object> jobSet = Sets.newHashSetWithExpectedSize(size);

        // 记录与数据所在组的映射
        Map<Long, String> midMap = Maps.newHashMapWithExpectedSize(2 * size);

        // 与任职信息有关的mid，可能对应多个所以是set
        Map<Long, Set<Object>> midAndPositionIdMap = Maps.newHashMapWithExpectedSize(2 * size);

        // 有对应任职信息的一行数据mid和dy的关系
        Map<Long, DynamicObject> positionInfoNotEmptyMap = Maps.newHashMapWithExpectedSize(2 * size);
        // 无对应任职信息的一行数据mid和dy的关系
        Map<Long, DynamicObject> positionInfoEmptyMap = Maps.newHashMapWithExpectedSize(2 * size);

        // 记录数据所在组的错误信息
        HashMap<String, Set<Long>> errorMap = Maps.newHashMapWithExpectedSize(size);

        // 记录匹配到的人员任职ID
        Map<Long, Long> depempIds = Maps.newHashMapWithExpectedSize(2 * size);

        // For each row, midAndPositionIdMap holds a set that mixes the employee number string with
        // the admin org and position ids. checkPositionInfoNotEmpty tests a record's fields by
        // membership in this set.
        groupData.forEach((number, smallRowMap) -> {
            for (Map.Entry<Long, DynamicObject> entry : smallRowMap.entrySet()) {
                Long mid = entry.getKey();
                DynamicObject data = entry.getValue();
                midMap.put(mid, number);

                Set<Object> set =
                    midAndPositionIdMap.computeIfAbsent(mid, k -> Sets.newHashSetWithExpectedSize(10));

                // 岗位、标准岗位、职务都未填写
                boolean isPositionInfoEmpty =
                    null == data.get("hcdm_decadjrelperson.position")
                        && null == data.get("hcdm_decadjrelperson.stdposition")
                        && null == data.get("hcdm_decadjrelperson.job");
                set.add(data.get("hcdm_decadjrelperson.empnumber"));
                // Example: a row with admin org 11 and job 33 but no position takes the full-info
                // path with the set {number, 11, 33}. A row with no admin org takes the
                // number-only path even if it names a job.
                if (null == data.get("hcdm_decadjrelperson.adminorg") || isPositionInfoEmpty) {
                    positionEmptySet.add(data.get("hcdm_decadjrelperson.empnumber"));
                    positionInfoEmptyMap.put(mid, data);
                } else {
                    positionInfoNotEmptyMap.put(mid, data);
                    empnumberSet.add(data.get("hcdm_decadjrelperson.empnumber"));
                    if (data.get("hcdm_decadjrelperson.adminorg.id") != null) {
                        adminorgSet.add(data.get("hcdm_decadjrelperson.adminorg.id"));
                        set.add(data.get("hcdm_decadjrelperson.adminorg.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.position")) {
                        positionSet.add(data.get("hcdm_decadjrelperson.position.id"));
                        set.add(data.get("hcdm_decadjrelperson.position.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.stdposition")) {
                        stdpositionSet.add(data.get("hcdm_decadjrelperson.stdposition.id"));
                        set.add(data.get("hcdm_decadjrelperson.stdposition.id"));
                    }
                    if (null != data.get("hcdm_decadjrelperson.job")) {
                        jobSet.add(data.get("hcdm_decadjrelperson.job.id"));
                        set.add(data.get("hcdm_decadjrelperson.job.id"));
                    }
                }
            }
        });

        // Starts as an empty array, so the full-info check sees no records when no row needed the
        // combined query.
        DynamicObject[] depempInfosWhithEmpInfos = new DynamicObject[] {};
        if (!CollectionUtils.isEmpty(empnumberSet)) {
            depempInfosWhithEmpInfos = SalaryAdjFileServiceHelper.queryDepempInfoByEmpInfo(empnumberSet,
                adminorgSet, positionSet, stdpositionSet, jobSet);
        }

        // 根据人员编号查询任职经历
        Map<String, List<DynamicObject>> depEmpInfoByEmpNumber =
            getDepempInfoByEmpNumber(positionEmptySet);

        // 校验没有任职信息的
        checkPositionInfoWithEmpty(positionInfoEmptyMap, depEmpInfoByEmpNumber, errorMap, midMap,
            initOutParam, depempIds, employeeIds, midAdjFileVersion);

        // 有任职信息的
        checkPositionInfoNotEmpty(positionInfoNotEmptyMap, midAndPositionIdMap, errorMap, midMap,
            depempInfosWhithEmpInfos, initOutParam, depempIds, employeeIds, midAdjFileVersion);

        if (CollectionUtils.isEmpty(errorMap)) {
            return depempIds;
        }

        // 去掉有错的数据
        errorMap.forEach((number, ids) -> {
            // errorMap is keyed by group key through midMap, so each failing row is removed from
            // the group it came from. Groups left empty stay in the map.
            removeErrorData(groupData.get(number), ids);
        });

        return depempIds;
    }

    // 获取查询实体的字段别名与字段的映射
    private static Map<String, QuerySelectField> getFieldAlias() {
        // Reads the select fields of the record query entity and keys them by alias with the
        // related-person prefix removed, so "hcdm_decadjrelperson.country" is stored as "country".
        // getDisplayName uses this map to turn field names into labels for messages. The map is
        // rebuilt on every call.
        QueryEntityType dataEntityType = (QueryEntityType)EntityMetadataCache.getDataEntityType(
            "hcdm_salaryadjrecordquery");

        List<QuerySelectField> selectFields = dataEntityType.getSelectFields();
        Map<String, QuerySelectField> map =
            Maps.newHashMapWithExpectedSize(selectFields.size());
        for (QuerySelectField selectField : selectFields) {
            String fieldAlias = selectField.getAlias();
            // Aliases without the prefix are stored as they are, which is how keys such as
            // "standarditem" or "salaryadjfile" are found.
            if (StringUtils.startsWithIgnoreCase(fieldAlias, "hcdm_decadjrelperson")) {
                fieldAlias = StringUtils.delete(fieldAlias, "hcdm_decadjrelperson.");
            }
            map.put(fieldAlias, selectField);
        }
        return map;
    }

    /**
     * Gets the orgs the current user may use for the fixed app, entity and permission item passed
     * below. It then collects the accessible ids in four categories: files by data rule, and
     * standard items, adjustment reasons and salary structures by org. A category with no results
     * gets no entry, which makes checkPerm fail every row for that category.
     */
    private static Map<String, Set<Long>> getDataWithPerm(Map<String, Set<Long>> importDatas) {
        // 按hcdm_adjfileinfo的47150e89000000ac权限项获取有权组织
        HasPermOrgResult permOrgResult =
            SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac");

        HashMap<String, Set<Long>> map = Maps.newHashMapWithExpectedSize(4);

        DynamicObject[] adjFiles = SalaryAdjFileServiceHelper
            .getAdjFileByDataRule(permOrgResult, importDatas.get("salaryadjfile"));

        if (!ArrayUtils.isEmpty(adjFiles)) {
            Set<Long> adjFilIds =
                Arrays.stream(adjFiles).map(o -> o.getLong("id")).collect(Collectors.toSet());
            map.put("salaryadjfile", adjFilIds);
        }

        DynamicObject[] salaryItems = SalaryAdjFileServiceHelper.getSalaryItemByOrg(permOrgResult);
        if (!ArrayUtils.isEmpty(salaryItems)) {
            Set<Long> salaryItemIds =
                Arrays.stream(salaryItems).map(o -> o.getLong("id")).collect(Collectors.toSet());
            map.put("standarditem", salaryItemIds);
        }

        DynamicObject[] salaryAdjustrsns =
            SalaryAdjFileServiceHelper.getSalaryAdjustrsnByOrg(permOrgResult);
        if (!ArrayUtils.isEmpty(salaryAdjustrsns)) {
            Set<Long> salaryAdjustrsnsIds = Arrays.stream(salaryAdjustrsns).map(o -> o.getLong("id"))
                .collect(Collectors.toSet());
            map.put("salaryadjrsn", salaryAdjustrsnsIds);
        }

        DynamicObject[] structurers =
            SalaryAdjFileServiceHelper.getSalayStructureByPermItem(permOrgResult);
        if (!ArrayUtils.isEmpty(structurers)) {
            Set<Long> structurerIds =
                Arrays.stream(structurers).map(o -> o.getLong("id")).collect(Collectors.toSet());
            map.put("salaystructure", structurerIds);
        }

        return map;
    }

    /**
     * 把数据按照定调薪档案编号或者导入数据进行分组
     *
     * @param dataMap
     * @return
     */
    private static HashMap<String, Map<Long, DynamicObject>> getGroupData(
        Map<Long, DynamicObject> dataMap) {
        HashMap<String, Map<Long, DynamicObject>> groupMaps =
            Maps.newHashMapWithExpectedSize(dataMap.size());
        for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
            Long key = entry.getKey();
            DynamicObject value = entry.getValue();
            String salaryADJFileNumber = value.getString("salaryadjfile.number");
            // Rows with a non-empty file number are grouped by that number, so all rows for one
            // file share a group whatever their other fields hold.
            if (!StringUtils.isEmpty(salaryADJFileNumber)) {
                Map<Long, DynamicObject> groupMap = groupMaps.computeIfAbsent(salaryADJFileNumber,
                    k -> Maps.newHashMapWithExpectedSize(4));
                groupMap.put(key, value);
            } else {
                // Otherwise the key is the non-empty values of DIMENSION_FIELD appended without a
                // separator. Example: number "E1", org name "OrgA", country name "X" and scheme
                // name "S" give the key "E1OrgAXS".
                StringBuilder bu = new StringBuilder();
                for (String field : DIMENSION_FIELD) {
                    String str = value.getString(field);
                    if (!StringUtils.isEmpty(str)) {
                        bu.append(str);
                    }
                }
                // A row with no file number and none of the dimension values is left out of every
                // group, so no later stage reports anything for it.
                if (bu.length() > 0) {
                    Map<Long, DynamicObject> groupMap = groupMaps.computeIfAbsent(bu.toString(),
                        k -> Maps.newHashMapWithExpectedSize(4));
                    groupMap.put(key, value);
                }
            }
        }
        return groupMaps;
    }

    /**
     * Builds one message per row that lists every failing category as "label:value", joined by
     * "，", and returns the ids of the failing rows.
     */
    private static Set<Long> checkPerm(Map<String, Set<Long>> permDatas,
                                       Map<Long, DynamicObject> dataMap, InitOutParam initOutParam, String errMsg,
                                       Map<String, QuerySelectField> fieldMap) {
        Set<Long> errorMIds = Sets.newHashSetWithExpectedSize(dataMap.size());
        for (Map.Entry<Long, DynamicObject> entry : dataMap.entrySet()) {
            DynamicObject value = entry.getValue();
            Set<String> errFields = Sets.newHashSetWithExpectedSize(4);
            if (null != value.get("salaryadjfile")) {
                // The file test applies only when the row references a file. If the user can
                // access no file at all, every such row fails. Otherwise a reference whose id is 0
                // passes and any other id must be in the accessible set.
                if (null == permDatas.get("salaryadjfile") || (value.getLong("salaryadjfile.id") != 0
                    && !permDatas.get("salaryadjfile").contains(value.getLong("salaryadjfile.id")))) {
                    String displayName = getDisplayName(Sets.newHashSet("salaryadjfile"), fieldMap);
                    String msg = displayName + ":" + value.getString("salaryadjfile.number");
                    errFields.add(msg);
                }
            }
            // Reason, item and structure are checked for every row, whether or not it has a file.
            if (null == permDatas.get("salaryadjrsn")
                || !permDatas.get("salaryadjrsn").contains(value.getLong("salaryadjrsn.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("salaryadjrsn"), fieldMap);
                String msg = displayName + ":" + value.getString("salaryadjrsn.name");
                errFields.add(msg);
            }
            if (null == permDatas.get("standarditem")
                || !permDatas.get("standarditem").contains(value.getLong("standarditem.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("standarditem"), fieldMap);
                String msg = displayName + ":" + value.getString("standarditem.name");
                errFields.add(msg);
            }
            if (null == permDatas.get("salaystructure") || !permDatas.get("salaystructure")
                .contains(value.getLong("hcdm_decadjrelperson.salaystructure.id"))) {
                String displayName = getDisplayName(Sets.newHashSet("salaystructure"), fieldMap);
                String msg =
                    displayName + ":" + value.getString("hcdm_decadjrelperson.salaystructure.name");
                errFields.add(msg);
            }

            if (!CollectionUtils.isEmpty(errFields)) {
                initOutParam.addErrorMsg(entry.getKey(), MessageFormat.format(errMsg, String.join("，", errFields)));
                errorMIds.add(entry.getKey());

            }
        }
        return errorMIds;
    }

    /**
     * Tests each MUST_INPUT_FIELD for null and reports all missing fields of a row in a single
     * message. It returns the ids of failing rows so the caller can remove them.
     */
    private static Set<Long> checkFieldMustInput(Map<Long, DynamicObject> dataMap,
                                                 InitOutParam initOutParam, String msg, Map<String, QuerySelectField> fieldMap) {
        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(4);
        dataMap.forEach((mId, data) -> {
            Set<String> emptyFiledSet = Sets.newHashSetWithExpectedSize(16);
            for (String filed : MUST_INPUT_FIELD) {
                if (null == data.get(filed)) {
                    emptyFiledSet.add(filed);
                }
            }
            if (!CollectionUtils.isEmpty(emptyFiledSet)) {
                errorIds.add(mId);
                String displayName = getDisplayName(emptyFiledSet, fieldMap);

                initOutParam.addErrorMsg(mId, MessageFormat.format(msg, displayName));
            }
        });

        return errorIds;
    }

    private static Map<String, Map<Long, DynamicObject>> validateOnTheWayDate(
        Map<String, Map<Long, DynamicObject>> groupData, Map<Long, Long> depempIdsMap,
        InitOutParam initOutParam, Map<Long, Long> employeeIdMap) {
        // A configuration switch returning the string "true" skips this whole stage and keeps
        // every row.
        if ("true".equals(CommonHcdmBizHelper.isSkipCheckInTransitForInit())) {
            return groupData;
        }

        // Flattens the two side maps into id sets for the queries. The current row ids gathered
        // next act as a filter, because the side maps can still name rows removed by later stages.
        Set<Long> depempIds = Sets.newHashSetWithExpectedSize(depempIdsMap.size());
        Set<Long> employeeIds = Sets.newHashSetWithExpectedSize(employeeIdMap.size());
        LOGGER.info("mid-employeeIdMap = {}", employeeIdMap);
        LOGGER.info("mid-depempIdMap = {}", depempIdsMap);

        depempIdsMap.forEach((mid, depempId) -> {
            depempIds.add(depempId);
        });

        employeeIdMap.forEach((mid, employeeId) -> {
            employeeIds.add(employeeId);
        });

        Set<Long> mids = Sets.newHashSetWithExpectedSize(depempIds.size());
        groupData.forEach((key, value) -> {
            value.forEach((mid, dy) -> mids.add(mid));
        });

        // 根据员工id查询所有任职经历
        Map<Long, Set<Long>> employeeDepEmp =
            CommonHcdmBizHelper.queryDepEmpByEmployee(employeeIds);

        // Candidate data is looked up over every employment record of the employees, not only the
        // matched ones. A second record of the same person therefore also blocks the row.
        Set<Long> moreDepempIds = new HashSet<>(depempIds.size());
        for (Set<Long> value : employeeDepEmp.values()) {
            moreDepempIds.addAll(value);
        }

        Map<Long, Set<String>> invalidCandSetSalApplidMap =
            CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(moreDepempIds);

        // In-transit applications are looked up per employee id.
        Map<Long, Set<String>> invalidAdjApprBillMap =
            CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(employeeIds);

        Set<Long> errorMidIds = Sets.newHashSetWithExpectedSize(depempIds.size());
        String invalidAdjApprBillErr =
            ResManager.loadKDString("当前员工存在在途的员工定调薪申请单，暂不可进行定调薪数据初始化，请确认。",
                "HCDMInitValidateHelper_11", "swc-hcdm-business");
        String invalidCandSetSalApplidErr =
            ResManager.loadKDString("当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。",
                "HCDMInitValidateHelper_12", "swc-hcdm-business");

        // Candidate check per row: first the row's matched record, then every record of the same
        // employee. A hit adds the message once and moves on to the next row.
        for (Map.Entry<Long, Long> entry : depempIdsMap.entrySet()) {
            Long depempId = entry.getValue();
            Long mid = entry.getKey();
            if (!mids.contains(mid)) {
                continue;
            }

            if (MapUtils.isNotEmpty(invalidCandSetSalApplidMap)) {
                if (invalidCandSetSalApplidMap.containsKey(depempId)) {
                    initOutParam.addErrorMsg(mid, invalidCandSetSalApplidErr);
                    errorMidIds.add(mid);
                    continue;
                }

                // 员工的其他任职经历存在候选人定薪数据也不行
                Long employeeId = employeeIdMap.get(mid);
                Set<Long> moreDepempId = employeeDepEmp.get(employeeId);
                if (MapUtils.isNotEmpty(invalidCandSetSalApplidMap)) {
                    for (Long moreDepempIdIn : moreDepempId) {
                        if (invalidCandSetSalApplidMap.containsKey(moreDepempIdIn)) {
                            initOutParam.addErrorMsg(mid, invalidCandSetSalApplidErr);
                            errorMidIds.add(mid);
                            break;
                        }
                    }
                }
            }

        }

        // The application check runs only for current rows that passed the candidate check, so a
        // row gets at most one of the two messages.
        for (Map.Entry<Long, Long> entry : employeeIdMap.entrySet()) {
            Long employeeId = entry.getValue();
            Long mid = entry.getKey();
            if (mids.contains(mid) && !errorMidIds.contains(mid)) {
                if (MapUtils.isNotEmpty(invalidAdjApprBillMap)
                    && invalidAdjApprBillMap.containsKey(employeeId)) {
                    initOutParam.addErrorMsg(mid, invalidAdjApprBillErr);
                    errorMidIds.add(mid);
                }
            }
        }

        // Failing rows are pruned from their groups and empty groups removed.
        return removeGroupErrorData(groupData, errorMidIds, initOutParam);
    }

    /**
     * 获取人员编号的全部任职经历
     * 
     * @param positionEmptySet
     * @return
     */
    private static Map<String, List<DynamicObject>> getDepempInfoByEmpNumber(
        Set<Object> positionEmptySet) {
        // Empty input returns an empty map without a query. Otherwise records are grouped by
        // employee number for the number-only check.
        if (CollectionUtils.isEmpty(positionEmptySet)) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        DynamicObject[] depempInfoWhithyEmpNumber =
            SalaryAdjFileServiceHelper.queryDepempInfoByEmpNumber(positionEmptySet);
        return Arrays.stream(depempInfoWhithyEmpNumber)
            .collect(Collectors.groupingBy(o -> o.getString("employee.empnumber")));
    }

    /**
     * For each full-info row, searches the combined query result for a record whose employee
     * number, admin org and one of standard position, position or job are in the row's id set, and
     * whose span covers the row's effective date. The first such record supplies the row's record
     * id and employee id.
     */
    private static void checkPositionInfoNotEmpty(Map<Long, DynamicObject> positionInfoNotEmptyMap,
                                                  Map<Long, Set<Object>> midAndPositionIdMap,
                                                  HashMap<String, Set<Long>> errorMap, Map<Long, String> midMap,
                                                  DynamicObject[] depempInfosWhithEmpInfos, InitOutParam initOutParam,
                                                  Map<Long, Long> depempIds, Map<Long, Long> employeeIds,
                                                  Map<Long, DynamicObject> midAdjFileVersion) {
        String msg =
            ResManager.loadKDString("员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。",
                "HCDMInitValidateHelper_6", "swc-hcdm-business");

        LOGGER.info("have position positionInfoNotEmptyMap 's mid = {}",
            positionInfoNotEmptyMap.keySet());

        for (Map.Entry<Long, DynamicObject> entry : positionInfoNotEmptyMap.entrySet()) {
            Long mid = entry.getKey();
            DynamicObject dy = entry.getValue();
            Date bsed = dy.getDate("bsed");

            Set<Object> objects = midAndPositionIdMap.get(mid);
            boolean isNeedPush = dy.getBoolean("needpush");
            // With no records at all, every row needing a push fails. Rows not needing a push fall
            // through and can still take ids from their file version.
            if (ArrayUtils.isEmpty(depempInfosWhithEmpInfos) && isNeedPush) {
                LOGGER.info("未找到员工的任职经历 in checkPositionInfoNotEmpty 1");
                String errorMsg = MessageFormat.format(msg, SWCDateTimeUtils.formatDate(bsed));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set =
                    errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
                continue;
            }

            boolean isDepempNotEmpty = false;
            for (DynamicObject depemp : depempInfosWhithEmpInfos) {
                if (objects.contains(depemp.get("employee.empnumber"))
                    && objects.contains(depemp.get("adminorg.id"))
                    && (objects.contains(depemp.get("stdposition.id"))
                        || objects.contains(depemp.get("position.id"))
                        || objects.contains(depemp.get("job.id")))) {
                    // A record with no end date is treated as running to the maximum end date, so
                    // an open record covers any later effective date.
                    Date endDate = depemp.getDate("enddate") == null ? SWCBaseUtils.getMaxLoseEffectDate()
                        : depemp.getDate("enddate");
                    LOGGER.info(
                        "找到了员工的任职经历 in checkPositionInfoNotEmpty，但是存在多个组织人，取范围不正确。bsed = {}, startdate = {} endDate = {}",
                        bsed, depemp.getDate("startdate"), endDate);
                    // 生效日期需在任职经历的起止日期范围内
                    if (SWCDateTimeUtils.isCover(bsed, depemp.getDate("startdate"), endDate)) {
                        isDepempNotEmpty = true;
                        depempIds.put(mid, depemp.getLong("depemp.id"));
                        employeeIds.put(mid, depemp.getLong("employee.id"));
                        break;
                    }
                }
            }

            // A matched file version overrides ids found by the search, so rows tied to a file use
            // the record stored on that version.
            DynamicObject adjFileVersion = midAdjFileVersion.get(mid);
            if (adjFileVersion != null) {
                depempIds.put(mid, adjFileVersion.getLong("depemp.id"));
                employeeIds.put(mid, adjFileVersion.getLong("employee.id"));
            }

            // Without a covering record only needpush rows fail. Others keep whatever ids they
            // received, possibly none.
            if (!isDepempNotEmpty && isNeedPush) {
                LOGGER.info("未找到员工的任职经历 in checkPositionInfoNotEmpty 2");
                String errorMsg = MessageFormat.format(msg, SWCDateTimeUtils.formatDate(bsed));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set =
                    errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
            }
        }
    }

    private static void checkPositionInfoWithEmpty(Map<Long, DynamicObject> positionInfoEmptyMap,
                                                   Map<String, List<DynamicObject>> depEmpInfoByEmpNumber, HashMap<String, Set<Long>> errorMap,
                                                   Map<Long, String> midMap, InitOutParam initOutParam, Map<Long, Long> depempIds,
                                                   Map<Long, Long> employeeIds, Map<Long, DynamicObject> midAdjFileVersion) {
        String msg =
            ResManager.loadKDString("员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。",
                "HCDMInitValidateHelper_6", "swc-hcdm-business");

        LOGGER.info("no position positionInfoEmptyMap 's mid = {}", positionInfoEmptyMap.keySet());

        for (Map.Entry<Long, DynamicObject> entry : positionInfoEmptyMap.entrySet()) {
            Long mid = entry.getKey();
            DynamicObject dy = entry.getValue();
            Date bsed = dy.getDate("bsed");

            boolean isNeedPush = dy.getBoolean("needpush");
            // If no employee number found any record, every needpush row fails at once.
            if (CollectionUtils.isEmpty(depEmpInfoByEmpNumber) && isNeedPush) {
                String errorMsg = MessageFormat.format(msg, SWCDateTimeUtils.formatDate(bsed));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set =
                    errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
                continue;
            }

            List<DynamicObject> depEmpInfos = depEmpInfoByEmpNumber
                .get(dy.getString("hcdm_decadjrelperson.empnumber"));

            DynamicObject matchDy = null;
            if (!CollectionUtils.isEmpty(depEmpInfos)) {
                // Every record covering the effective date becomes the match, and the last one
                // wins. Only primary records write ids, so a row covered only by non-primary
                // records passes without ids unless its file version supplies them.
                for (DynamicObject emp : depEmpInfos) {
                    if (SWCDateTimeUtils.isCover(bsed, emp.getDate("startdate"),
                        emp.getDate("enddate"))) {
                        matchDy = emp;
                        if (matchDy.getBoolean("isprimary")) {
                            depempIds.put(mid, matchDy.getLong("depemp.id"));
                            employeeIds.put(mid, matchDy.getLong("employee.id"));
                        }
                    }
                }
            }

            // As in the full-info check, a matched file version overrides the ids found above.
            DynamicObject adjFileVersion = midAdjFileVersion.get(mid);
            if (adjFileVersion != null) {
                depempIds.put(mid, adjFileVersion.getLong("depemp.id"));
                employeeIds.put(mid, adjFileVersion.getLong("employee.id"));
            }

            // Rows with no covering record fail only when they need a push.
            if (null == matchDy && isNeedPush) {
                String errorMsg = MessageFormat.format(msg, SWCDateTimeUtils.formatDate(bsed));
                initOutParam.addErrorMsg(mid, errorMsg);
                Set<Long> set =
                    errorMap.computeIfAbsent(midMap.get(mid), k -> Sets.newHashSetWithExpectedSize(4));
                set.add(mid);
            }
        }
    }

    /**
     * For the rows whose keys point to one standard, picks the version covering each row's
     * effective date, fills in or checks the row's salary standard, then checks grade and rank
     * names against that version and replaces them with ids.
     */
    private static void checkStandardInfo(Map<Long, DynamicObject> midAndDataMap,
                                          Set<String> keyInfoIds, List<DynamicObject> standars, Map<String, Set<Long>> midMap,
                                          Set<Long> errorMids, InitOutParam initOutParam) {
        // midSet holds the rows this standard applies to. The second loop skips every other row in
        // midAndDataMap.
        Set<Long> midSet = Sets.newHashSetWithExpectedSize(keyInfoIds.size());
        for (String keyInfoId : keyInfoIds) {
            midSet.addAll(midMap.get(keyInfoId));
        }

        String msg =
            ResManager.loadKDString(
                "薪酬体系：{0}中定调薪项目：{1}对应的薪酬标准表与当前填写的薪酬标准表不一致，请确认并保持一致。",
                "HCDMInitValidateHelper_8", "swc-hcdm-business");

        Map<Long, DynamicObject> matchMap = Maps.newHashMapWithExpectedSize(midAndDataMap.size());

        // 不需要匹配薪酬标准表的mid
        Set<Long> notNeedMatchMids = Sets.newHashSetWithExpectedSize(16);

        Set<Long> stdIds = Sets.newHashSetWithExpectedSize(midAndDataMap.size());

        // key为薪酬标准表id，value为定调薪项目id
        Map<Long, List<Long>> stdItemMap = Maps.newHashMapWithExpectedSize(midAndDataMap.size());

        // 未填写薪酬标准表、薪等、薪档的无需匹配；否则按生效日期匹配薪酬标准表版本
        for (Long mid : midSet) {
            // Rows with no standard, grade or rank need no version and are skipped by the second
            // loop.
            DynamicObject midDy = midAndDataMap.get(mid);

            // 没有薪酬标准表和薪等薪档
            if (0 == midDy.getLong("salarystd.id") && 0 == midDy.getLong("grade.id")
                && 0 == midDy.getLong("rank.id")) {
                notNeedMatchMids.add(mid);
            } else {
                for (DynamicObject standar : standars) {
                    if (SWCDateTimeUtils.isCover(midDy.getDate("bsed"), standar.getDate("bsed"),
                        standar.getDate("bsled"))) {
                        // A row without a standard adopts the first covering version and stops
                        // searching.
                        if (0 == midDy.getLong("salarystd.id")) {
                            matchMap.put(mid, standar);
                            stdIds.add(standar.getLong("id"));

                            // After this set, the row's salarystd refers to the version. Its id is
                            // therefore the version id that keys stdItemMap and the rank-flag map
                            // below.
                            midDy.set("salarystd", standar);
                            List<Long> itemIds = stdItemMap.computeIfAbsent(standar.getLong("id"),
                                val -> Lists.newArrayList());
                            itemIds.add(midDy.getLong("standarditem.id"));

                            break;
                        }
                        // 找到的薪酬标准表和填写的薪酬标准表不一致
                        if (midDy.getLong("salarystd.id") != standar.getLong("boid")) {

                            String errorMsg = MessageFormat.format(msg,
                                midDy.getString("hcdm_decadjrelperson.stdscm.name"),
                                midDy.getString("standarditem.name"));
                            initOutParam.addErrorMsg(mid, errorMsg);
                            errorMids.add(mid);

                            break;
                        }
                        // A row whose standard matches the version's boid also takes the version.
                        // The item id is recorded so the rank flag can be looked up per version
                        // and item.
                        midDy.set("salarystd", standar);

                        matchMap.put(mid, standar);
                        stdIds.add(standar.getLong("id"));
                        List<Long> itemIds = stdItemMap.computeIfAbsent(standar.getLong("id"),
                            val -> Lists.newArrayList());
                        itemIds.add(midDy.getLong("standarditem.id"));

                    }
                }

            }

        }

        // Three lookups keyed by version id: rank-use flags per item, the version's grades and its
        // ranks.
        SalaryStdApplicationService service = DomainFactory.getInstance(SalaryStdApplicationService.class);
        // 获取标准表下定调薪项目是否使用薪档的标记
        Map<Long, Map<Long, Boolean>> salaryItemUseRankFlag = service.getSalaryItemUseRankFlag(stdItemMap);
        // 标准表映射薪等数据
        Map<Long, List<SalaryGradeEntity>> gradeMap = GradeRankHelper.queryGradeEntities(stdIds);
        // 标准表映射薪档数据
        Map<Long, List<SalaryRankEntity>> rankMap =
            GradeRankHelper.querySalaryRankEntities(stdIds, true);

        // 校验薪等薪档是否在匹配到的薪酬标准表范围内，并回填薪等薪档
        for (Map.Entry<Long, DynamicObject> entry : midAndDataMap.entrySet()) {
            Long key = entry.getKey();
            // 错误的、不需要匹配标准表的以及不属于当前标准表的不用校验了
            if (errorMids.contains(key) || notNeedMatchMids.contains(key)
                || !midSet.contains(key)) {
                continue;
            }
            DynamicObject midDy = entry.getValue();
            // Rows that found no covering version fail with the not-found message.
            if (!matchMap.containsKey(key)) {
                String notMatchError = ResManager.loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。",
                    "HCDMInitValidateHelper_7", "swc-hcdm-business");
                initOutParam.addErrorMsg(key, notMatchError);
                errorMids.add(key);
                continue;
            }

            DynamicObject dynamicObject = matchMap.get(key);

            long midGradeId = midDy.getLong("grade.id");
            long midRankId = midDy.getLong("rank.id");
            // 未填写薪等薪档，不需要校验
            if (0 == midGradeId && 0 == midRankId) {
                continue;
            }
            // 需要校验薪等薪档
            List<SalaryGradeEntity> grades = gradeMap.get(dynamicObject.getLong("id"));
            List<SalaryRankEntity> ranks = rankMap.get(dynamicObject.getLong("id"));

            boolean gradeMatch = false;
            String gradeName = midDy.getString("grade.name");
            // A row with no grade name matches as soon as the version has at least one grade.
            // Otherwise the name must equal a grade name, and the row's grade is replaced by that
            // grade's id. With an empty grade list the loop never runs and gradeMatch stays false.
            for (SalaryGradeEntity grade : grades) {
                if (null == gradeName) {
                    gradeMatch = true;
                    break;
                }

                if (gradeName.equals(grade.getGradeName())) {
                    gradeMatch = true;
                    midDy.set("grade", grade.getId());
                    break;
                }
            }

            boolean rankMatch = false;
            String rankName = midDy.getString("rank.name");
            Boolean useRank;
            // Flag map for the matched version. When it is empty, ranks are treated as in use.
            Map<Long, Boolean> map = salaryItemUseRankFlag.get(midDy.getLong("salarystd.id"));
            for (SalaryRankEntity rank : ranks) {
                if (null == rankName) {
                    rankMatch = true;
                    break;
                }
                // Example: the name "R2" matches a rank "R2" only when the item's flag is true.
                // With the flag false no rank matches, and the row fails.
                useRank = true;
                if (!CollectionUtils.isEmpty(map)) {
                    useRank = map.get(midDy.getLong("standarditem.id"));
                }
                // 薪档启用
                if (rankName.equals(rank.getRankName()) && useRank) {
                    rankMatch = true;
                    midDy.set("rank", rank.getId());
                    break;
                }
            }

            // Either mismatch fails the row, with a message naming whichever of grade and rank was
            // filled.
            if (!rankMatch || !gradeMatch) {
                String rankAndGradErrMsg =
                    getRankAndGradeErrMsg(rankName, gradeName, midDy.getString("salarystd.name"));
                initOutParam.addErrorMsg(key, rankAndGradErrMsg);
                errorMids.add(key);
            }

        }

    }

    /**
     * Picks the message by which names are present. The third argument is the standard name, and
     * when neither name is present the generic not-found text is returned.
     */
    private static String getRankAndGradeErrMsg(String rankName, String gradeName, String stdName) {
        if (null != rankName && null != gradeName) {
            String rankAndGradError =
                ResManager.loadKDString("薪等“{0}”，薪档“{1}”不在薪酬标准表“{2}”范围内，请进行调整。",
                    "HCDMInitValidateHelper_10", "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, gradeName, rankName, stdName);
        } else if (null != gradeName) {
            String rankAndGradError =
                ResManager.loadKDString("薪等“{0}”不在薪酬标准表“{1}”范围内，请调整。",
                    "HCDMInitValidateHelper_18", "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, gradeName, stdName);
        } else if (null != rankName) {
            String rankAndGradError =
                ResManager.loadKDString("薪档“{0}”不在薪酬标准表“{1}”范围内，请调整。",
                    "HCDMInitValidateHelper_19", "swc-hcdm-business");
            return MessageFormat.format(rankAndGradError, rankName, stdName);
        } else {
            return ResManager.loadKDString("当前薪等、薪档未找到匹配的薪酬标准表，请确认。",
                "HCDMInitValidateHelper_9", "swc-hcdm-business");
        }
    }

    /**
     * Removes the given row ids from one group in place. A null or empty id set leaves the group
     * unchanged.
     */
    private static void removeErrorData(Map<Long, DynamicObject> dataMap, Set<Long> errIds) {
        if (!CollectionUtils.isEmpty(errIds)) {
            errIds.forEach(dataMap::remove);
        }
    }

    /**
     * Removes error rows from every group and deletes groups that become empty, all in place. It
     * returns the same map, so callers can both rely on the mutation and reassign the result.
     */
    private static Map<String, Map<Long, DynamicObject>> removeGroupErrorData(
        Map<String, Map<Long, DynamicObject>> groupData, Set<Long> errorMids,
        InitOutParam initOutParam) {
        if (CollectionUtils.isEmpty(errorMids)) {
            return groupData;
        }

        Iterator<Map.Entry<String, Map<Long, DynamicObject>>> iterator =
            groupData.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Map<Long, DynamicObject>> next = iterator.next();
            Map<Long, DynamicObject> map = next.getValue();
            Set<Long> set = map.keySet();
            // Only ids belonging to this group are removed. Example: errors {1, 5} against group
            // rows {5, 7} remove 5 and keep 7.
            Set<Long> errIds = Sets.intersection(errorMids, set);
            if (!CollectionUtils.isEmpty(errIds)) {
                removeErrorData(map, errIds);
            }
            if (CollectionUtils.isEmpty(map)) {
                iterator.remove();
            }
        }
        if (!CollectionUtils.isEmpty(groupData) && CollectionUtils.isEmpty(groupData.values())) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        return groupData;
    }

    /**
     * For groups without a file, finds existing initialized records with the same employee number,
     * org, country and scheme. Rows whose date range overlaps such a record with the same standard
     * item fail. A record with datasource "2" fails the whole group with the candidate message and
     * removes the group.
     */
    private static void checkInitInfoInRecordByDimensionNumber(
        Map<String, Map<Long, DynamicObject>> groupData,
        HashMap<String, Map<Long, DynamicObject>> dimensionNumberMap, InitOutParam initOutParam) {

        Set<String> empnumbers = Sets.newHashSetWithExpectedSize(16);
        Set<Long> orgIds = Sets.newHashSetWithExpectedSize(16);
        Set<Long> countryIds = Sets.newHashSetWithExpectedSize(16);
        Set<String> stdscmNumbers = Sets.newHashSetWithExpectedSize(16);

        // key=人员编号+组织id+属地id+薪酬体系编号，value=分组编号
        Map<String, String> map = Maps.newHashMapWithExpectedSize(dimensionNumberMap.size());
        // Only the first row of each group builds the lookup key, because the group key was built
        // from the same dimensions. The query result is looked up by that concatenated key.
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : dimensionNumberMap.entrySet()) {
            String key = entry.getKey();
            Map<Long, DynamicObject> value = entry.getValue();
            for (Map.Entry<Long, DynamicObject> longDynamicObjectEntry : value.entrySet()) {
                String empNumberOrgCountryStdscmKey = getEmpNumberOrgCountryStdscmKey(empnumbers, orgIds, countryIds,
                    stdscmNumbers, longDynamicObjectEntry);

                if (!StringUtils.isEmpty(empNumberOrgCountryStdscmKey)) {
                    map.put(empNumberOrgCountryStdscmKey, key);
                    break;
                }
            }
        }

        Map<String, List<DynamicObject>> result = DecideAdjSalaryServiceHelper
            .queryInitInfoByDimensionNumber(empnumbers, orgIds, countryIds, stdscmNumbers);
        if (CollectionUtils.isEmpty(result)) {
            return;
        }

        String recordErrorMsg = ResManager.loadKDString(
            "当前数据与员工定调薪档案（若员工没有档案则需满足同一薪酬管理组织、薪酬管理属地、薪酬体系）下数据生失效日期重叠，请调整。",
            "HCDMInitValidateHelper_16", "swc-hcdm-business");
        String candiDateErrormsg = ResManager.loadKDString("当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。",
            "HCDMInitValidateHelper_12", "swc-hcdm-business");

        for (Map.Entry<String, List<DynamicObject>> entry : result.entrySet()) {
            String key = entry.getKey();
            List<DynamicObject> dys = entry.getValue();
            for (DynamicObject recordDy : dys) {
                String dimensionKey = map.get(key);
                if (SWCStringUtils.isNotEmpty(dimensionKey)) {
                    Map<Long, DynamicObject> datas = groupData.get(dimensionKey);
                    // Leaves the record loop for this key once the group is removed, so no overlap
                    // messages are added on top.
                    if ("2".equals(recordDy.getString("datasource"))) {
                        datas.forEach((mid, data) -> initOutParam.addErrorMsg(mid, candiDateErrormsg));
                        groupData.remove(dimensionKey);
                        break;
                    }

                    Date recordBsed = recordDy.getDate("bsed");
                    Date recordBsled = recordDy.getDate("bsled");
                    long stdItemId = recordDy.getLong("standarditem.id");

                    Set<Long> errIds = Sets.newHashSetWithExpectedSize(datas.size());
                    datas.forEach((mid, dy) -> {
                        Date bsed = dy.getDate("bsed");
                        Date bsled = getBsledFromMidTableDynamicObj(dy);

                        // Rows of another standard item are skipped, so date overlaps across
                        // different items are allowed.
                        if (stdItemId != dy.getLong("standarditem.id")) {
                            return;
                        }
                        if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, recordBsed, recordBsled)) {
                            initOutParam.addErrorMsg(mid, recordErrorMsg);
                            errIds.add(mid);
                        }
                    });

                    if (!CollectionUtils.isEmpty(errIds)) {
                        removeErrorData(groupData.get(dimensionKey), errIds);
                    }
                }
            }
        }
    }

    /**
     * Adds this row's four dimension values to the query sets and returns them concatenated.
     * Example: "E1", org 10, country 20 and scheme number "S01" give "E11020S01".
     */
    private static String getEmpNumberOrgCountryStdscmKey(Set<String> empnumbers, Set<Long> orgIds,
                                                          Set<Long> countryIds, Set<String> stdscmNumbers,
                                                          Map.Entry<Long, DynamicObject> longDynamicObjectEntry) {
        StringBuilder bu = new StringBuilder();
        DynamicObject dy = longDynamicObjectEntry.getValue();
        String empnumber = dy.getString("hcdm_decadjrelperson.empnumber");
        empnumbers.add(empnumber);
        bu.append(empnumber);
        long orgId = dy.getLong("hcdm_decadjrelperson.org.id");
        orgIds.add(orgId);
        bu.append(orgId);
        long countryId = dy.getLong("hcdm_decadjrelperson.country.id");
        countryIds.add(countryId);
        bu.append(countryId);
        String stdscmnumber = dy.getString("hcdm_decadjrelperson.stdscm.number");
        stdscmNumbers.add(stdscmnumber);
        bu.append(stdscmnumber);
        return bu.toString();
    }

    private static void checkInitInfoInRecordByAdjFileNumber(
        Map<String, Map<Long, DynamicObject>> groupData,
        HashMap<String, Map<Long, DynamicObject>> salaryadjFileNumberMap, InitOutParam initOutParam) {
        HashSet<Long> fileIds = Sets.newHashSetWithExpectedSize(groupData.size());
        salaryadjFileNumberMap.forEach(
            (key, vlaue) -> vlaue.forEach((mid, dy) -> fileIds.add(dy.getLong("salaryadjfile.id"))));

        DynamicObject[] dynamicObjects =
            DecideAdjSalaryServiceHelper.queryInitInfoBySalaryAdjFile(fileIds);
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            return;
        }

        String recordErrorMsg =
            ResManager.loadKDString(
                "当前数据与员工定调薪档案（若员工没有档案则需满足同一薪酬管理组织、薪酬管理属地、薪酬体系）下数据生失效日期重叠，请调整。",
                "HCDMInitValidateHelper_16", "swc-hcdm-business");
        String candiDateErrormsg = ResManager.loadKDString("当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。",
            "HCDMInitValidateHelper_12", "swc-hcdm-business");

        // Records are grouped by file number, which matches the keys of file-numbered groups.
        Map<String, List<DynamicObject>> map = Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(o -> o.getString("salaryadjfile.number")));
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : salaryadjFileNumberMap.entrySet()) {
            // Stops once every group has been removed.
            if (CollectionUtils.isEmpty(groupData)) {
                break;
            }
            String key = entry.getKey();
            Map<Long, DynamicObject> value = entry.getValue();
            // 数据库里对应定调薪档案的定调薪数据
            List<DynamicObject> list = map.get(key);
            if (CollectionUtils.isEmpty(list)) {
                continue;
            }

            for (DynamicObject recordDy : list) {
                // A record with datasource "2" fails every row in the file's group with the
                // candidate message and removes the group. The remaining records of that file are
                // not examined.
                if ("2".equals(recordDy.getString("datasource"))) {
                    value.forEach((mid, data) -> initOutParam.addErrorMsg(mid, candiDateErrormsg));
                    groupData.remove(key);
                    break;
                }
                Date recordBsed = recordDy.getDate("bsed");
                Date recordBsled = recordDy.getDate("bsled");
                long stdItemId = recordDy.getLong("standarditem.id");

                // 用来收集这一组需要移除的错误数据
                Set<Long> errIds = Sets.newHashSetWithExpectedSize(value.size());

                for (Map.Entry<Long, DynamicObject> longDynamicObjectEntry : value.entrySet()) {
                    Long mid = longDynamicObjectEntry.getKey();
                    DynamicObject dy = longDynamicObjectEntry.getValue();

                    Date bsed = dy.getDate("bsed");
                    Date bsled = getBsledFromMidTableDynamicObj(dy);

                    // Only rows of the record's standard item are compared. Open-ended rows use
                    // the maximum date as their end.
                    if (stdItemId != dy.getLong("standarditem.id")) {
                        continue;
                    }

                    if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, recordBsed, recordBsled)) {
                        initOutParam.addErrorMsg(mid, recordErrorMsg);
                        errIds.add(mid);
                    }
                }

                if (!CollectionUtils.isEmpty(errIds)) {
                    removeErrorData(groupData.get(key), errIds);
                }

            }

        }

    }

    /**
     * Compares rows of the same group and the same standard item with each other and with no other
     * rows. Failing rows are collected and pruned at the end.
     */
    private static Map<String, Map<Long, DynamicObject>> checkCurTaskInfo(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam) {

        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        String dateCoverMsg =
            ResManager.loadKDString("当前数据与任务中其他数据存在生失效日期重叠，请调整。",
                "HCDMInitValidateHelper_14", "swc-hcdm-business");
        String eqErrMsg =
            ResManager.loadKDString("当前数据与任务中其他数据生效日期重复，请调整。",
                "HCDMInitValidateHelper_15", "swc-hcdm-business");
        String bsedErrMsg =
            ResManager.loadKDString("生效日期需小于等于失效日期，请调整。",
                "HCDMInitValidateHelper_20", "swc-hcdm-business");

        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(groupData.size());

        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            Map<Long, DynamicObject> data = entry.getValue();
            for (Map.Entry<Long, DynamicObject> dataEntry : data.entrySet()) {
                Long mid = dataEntry.getKey();
                DynamicObject dy = dataEntry.getValue();
                Date bsed = dy.getDate("bsed");
                Date bsled = getBsledFromMidTableDynamicObj(dy);
                // An end before the start fails the row and skips its pairwise checks.
                if (bsled.before(bsed)) {
                    initOutParam.addErrorMsg(mid, bsedErrMsg);
                    errorIds.add(mid);
                    continue;
                }
                long stdItemId = dy.getLong("standarditem.id");
                for (Map.Entry<Long, DynamicObject> en : data.entrySet()) {
                    DynamicObject value = en.getValue();
                    // Pairs are checked in both directions, so each row of a pair is judged on its
                    // own range. Example: row A from day 1 open-ended and row B from day 10 to day
                    // 20, same item. A does not fail because the starts differ, but B overlaps A's
                    // range up to the maximum date and fails.
                    if (en.getKey().equals(mid) || stdItemId != value.getLong("standarditem.id")) {
                        continue;
                    }

                    Date bsedOther = value.getDate("bsed");
                    Date bsledOther = getBsledFromMidTableDynamicObj(value);

                    // When this row is open-ended, meaning its end formats to the same day as the
                    // maximum date, only an equal start counts as a clash and gets its own
                    // message.
                    if (SWCDateTimeUtils.format(bsled, "yyyy-MM-dd")
                        .equals(SWCDateTimeUtils.format(maxLoseEffectDate, "yyyy-MM-dd"))) {
                        if (!bsed.equals(bsedOther)) {
                            continue;
                        }
                        initOutParam.addErrorMsg(mid, eqErrMsg);
                        errorIds.add(mid);
                        continue;
                    }

                    // For a closed row, any overlap with another row of the same item fails it.
                    if (SWCDateTimeUtils.isDateRangeOverlap(bsed, bsled, bsedOther, bsledOther)) {
                        initOutParam.addErrorMsg(mid, dateCoverMsg);
                        errorIds.add(mid);
                    }

                }
            }
        }
        return removeGroupErrorData(groupData, errorIds, initOutParam);

    }

    /**
     * A missing end date becomes the maximum effective date, so open-ended rows take part in
     * overlap checks as running with no end.
     */
    private static Date getBsledFromMidTableDynamicObj(DynamicObject dyObj) {
        Date maxLoseEffectDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date bsled = dyObj.getDate("bsled");
        if (bsled != null) {
            return bsled;
        }
        return maxLoseEffectDate;
    }

    /**
     * Turns field names into labels through the alias map. Unknown fields are skipped, so the
     * result can be empty. Labels are gathered in a hash set, so their order in the message is not
     * fixed.
     */
    private static String getDisplayName(Set<String> fileds,
                                         Map<String, QuerySelectField> fieldMap) {
        Set<String> displayNames = Sets.newHashSetWithExpectedSize(fileds.size());
        for (String filed : fileds) {
            if (filed.startsWith("hcdm_decadjrelperson.")) {
                filed = filed.replace("hcdm_decadjrelperson.", "");
            }
            QuerySelectField selectield = fieldMap.get(filed);
            if (null == selectield) {
                continue;
            }
            displayNames.add(selectield.getDisplayName());
        }
        return String.join("，", displayNames);
    }

    /**
     * For each employee loaded, writes the person's name into every imported row with that
     * employee number.
     */
    private static void setEmptyName(Map<String, List<DynamicObject>> emptyNameMap,
                                     DynamicObject[] dynamicObjects) {
        for (DynamicObject empl : dynamicObjects) {
            List<DynamicObject> list = emptyNameMap.get(empl.get("empnumber"));
            for (DynamicObject dy : list) {
                dy.set("hcdm_decadjrelperson.personname", empl.getString("person.name"));
            }
        }
    }

    /**
     * For rows with a file number, checks that the file exists and has an allowed status, matches
     * the file version, and compares the row fields against it. Rows that pass are put into result
     * under their file number.
     */
    private static void checkADJFileInfo(Map<String, Map<Long, DynamicObject>> groupData,
                                         InitOutParam initOutParam, Set<Object> adjFileNumber,
                                         Map<String, Map<Long, DynamicObject>> result,
                                         Map<Long, DynamicObject> midAdjFileVersion) {
        // 检查是否填写了定调薪档案，有定调薪档案的话，检查定调薪档案是否存在
        if (CollectionUtils.isEmpty(adjFileNumber)) {
            return;
        }

        DynamicObject[] dynamicObjects = SalaryAdjFileServiceHelper.queryAdjFileByNumber(adjFileNumber);
        String fileNotFound =
            ResManager.loadKDString("档案编号：{0}对应的定调薪档案在系统中不存在。",
                "HCDMInitValidateHelper_25", "swc-hcdm-business");
        // If no file was found at all, every numbered row gets the not-found message and nothing
        // is added to result, so all file-numbered groups drop out.
        if (ArrayUtils.isEmpty(dynamicObjects)) {
            // 档案都不存在，所有填写了档案编号的数据报错
            groupData.forEach((number, dataMap) -> {
                dataMap.forEach((key, data) -> {
                    Object fileNumber = data.get("salaryadjfile.number");
                    if (null != fileNumber) {

                        String fileNumberStr = (String)fileNumber;
                        String errorMsg = MessageFormat.format(fileNotFound, fileNumberStr);
                        initOutParam.addErrorMsg(key, errorMsg);
                    }
                });
            });
            return;
        }
        Map<String, List<DynamicObject>> listMap = Arrays.stream(dynamicObjects)
            .collect(Collectors.groupingBy(o -> o.getString("number")));
        groupData.forEach((number, dataMap) -> {
            dataMap.forEach((key, data) -> {
                Object fileNumber = data.get("salaryadjfile.number");
                if (null != fileNumber) {

                    String fileNumberStr = (String)fileNumber;
                    String errorMsg = MessageFormat.format(fileNotFound, fileNumberStr);
                    // Rows whose number found no file get the message. Their groups are absent
                    // from listMap and are therefore left out below.
                    if (listMap.get(fileNumberStr) == null || listMap.get(fileNumberStr).isEmpty()) {
                        initOutParam.addErrorMsg(key, errorMsg);
                    }
                }
            });
        });
        Map<String, Map<Long, DynamicObject>> dataWithLegal =
            Maps.newHashMapWithExpectedSize(groupData.size());
        // Status is read from the first record found for the number, and a failing status drops
        // the whole group.
        for (Map.Entry<String, List<DynamicObject>> entry : listMap.entrySet()) {
            String fileNumber = entry.getKey();
            List<DynamicObject> list = entry.getValue();
            Map<Long, DynamicObject> dataMap = groupData.get(fileNumber);
            if (checkFileStatus(list.get(0), dataMap.keySet(), initOutParam)) {
                dataWithLegal.put(fileNumber, dataMap);
            }
        }
        // 通过生失效日期匹配档案版本，如果匹配不到就报错
        dataWithLegal = checkMatchAdjFileVersion(dataWithLegal, initOutParam, midAdjFileVersion);

        Map<String, QuerySelectField> fieldMap = getFieldAlias();
        String consistentInfoMsg =
            ResManager.loadKDString("{0}与档案内信息不符，请调整。",
                "HCDMInitValidateHelper_0", "swc-hcdm-business");
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : dataWithLegal.entrySet()) {
            String fileNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            // 校验数据与档案版本内信息是否一致
            Set<Long> errIds = checkDataLegal(fieldMap, dataMap, initOutParam, consistentInfoMsg);
            // Groups with consistency errors keep their remaining rows. A group emptied by those
            // errors is left out.
            if (CollectionUtils.isEmpty(errIds)) {
                result.put(fileNumber, dataMap);
            } else {
                removeErrorData(dataMap, errIds);
                if (!CollectionUtils.isEmpty(dataMap)) {
                    result.put(fileNumber, dataMap);
                }
            }
        }
    }

    /**
     * For dimension-keyed groups, each row's salary structure must map to the row's scheme.
     * Passing rows go into result.
     */
    private static void checkStdAndStructureWithNoADJFileNumber(
        Map<String, Map<Long, DynamicObject>> groupData, Map<String, Map<Long, DynamicObject>> result,
        Set<Long> structureIds, Set<String> noFileNumberDataSet, InitOutParam initOutParam) {
        if (CollectionUtils.isEmpty(noFileNumberDataSet)) {
            return;
        }

        // 无定调薪档案 - 关联薪酬体系
        Map<Long, List<DynamicObject>> listMap =
            SalaryStandardScmHelper.queryStdScmMapByStructureIds(structureIds);
        // key salarystructure value stdscm list
        for (String number : noFileNumberDataSet) {
            // Groups emptied by earlier stages are skipped.
            Map<Long, DynamicObject> dataMap = groupData.get(number);
            if (CollectionUtils.isEmpty(dataMap)) {
                continue;
            }
            Set<Long> errIds = checkStdscmAndStructureRelated(listMap, dataMap, initOutParam);
            removeErrorData(dataMap, errIds);
            if (!CollectionUtils.isEmpty(dataMap)) {
                result.put(number, dataMap);
            }
        }

    }

    private static Set<Long> checkStdscmAndStructureRelated(Map<Long, List<DynamicObject>> listMap,
                                                            Map<Long, DynamicObject> map, InitOutParam initOutParam) {
        Set<Long> errorIds = Sets.newHashSetWithExpectedSize(map.size());
        for (Map.Entry<Long, DynamicObject> entry : map.entrySet()) {
            DynamicObject data = entry.getValue();
            Long mId = entry.getKey();
            long structureId = data.getLong("hcdm_decadjrelperson.salaystructure.id");
            long stdScmId = data.getLong("hcdm_decadjrelperson.stdscm.id");
            List<DynamicObject> stdScmList = listMap.get(structureId);
            // A row passes only when its structure has scheme entries and the first column of the
            // first entry equals the row's scheme id. Other entries in the list are not consulted.
            if (!CollectionUtils.isEmpty(stdScmList) && stdScmList.get(0).getLong(0) == stdScmId) {
                continue;
            }
            errorIds.add(mId);
            String errorMsg = ResManager.loadKDString("当前薪酬结构不在薪酬体系中，请确认。",
                "HCDMInitValidateHelper_21", "swc-hcdm-business");
            initOutParam.addErrorMsg(mId, errorMsg);
        }

        return errorIds;
    }

    /**
     * Asks the file service for the effective file version of each file, item, start and end
     * combination, and attaches the version found to the rows.
     */
    private static Map<String, Map<Long, DynamicObject>> checkMatchAdjFileVersion(
        Map<String, Map<Long, DynamicObject>> groupData, InitOutParam initOutParam,
        Map<Long, DynamicObject> midAdjFileVersion) {

        List<AdjFileMatchParam> fileMatchParams = Lists.newArrayListWithExpectedSize(groupData.size());
        // unionIds removes duplicate combinations, so rows sharing all four values cost one match
        // request.
        Set<String> unionIds = new HashSet<>(16);
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            Map<Long, DynamicObject> dataMap = entry.getValue();
            for (Map.Entry<Long, DynamicObject> ent : dataMap.entrySet()) {
                DynamicObject value = ent.getValue();
                if (null != value.get("salaryadjfile")) {
                    // 获取所属档案Id
                    Long fileId = value.getLong("salaryadjfile.id");
                    // 获取标准项目Id
                    Long standarditemId = value.getLong("standarditem.id");
                    // 获取数据开始日期和结束日期
                    Date bsed = value.getDate("bsed");
                    // 如果没有结束日期,填充最大值
                    Date bsled = getBsledFromMidTableDynamicObj(value);
                    // 由档案、定调薪项目、生失效日期组成唯一标识
                    String unionId = DecAdjApprCreateGridHelper.combineStrings(fileId + "",
                        standarditemId + "", SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));
                    if (!unionIds.add(unionId)) {
                        continue;
                    }
                    AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                    fileMatchParam.setAdjFileBoId(fileId);
                    fileMatchParam.setBsed(bsed);
                    fileMatchParam.setBsled(bsled);
                    fileMatchParam.setUnionId(unionId);

                    fileMatchParams.add(fileMatchParam);
                }
            }
        }

        // With no file-referencing rows the map is returned unchanged.
        if (CollectionUtils.isEmpty(fileMatchParams)) {
            return groupData;
        }

        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
        // Results are keyed by unionId, so the second pass rebuilds the key the same way for each
        // row.
        Map<String, AdjfileMatchResult> matchResultMap =
            adjFileApplicationService.batchMatchEffectiveAdjfileVersion(fileMatchParams);

        Map<String, Map<Long, DynamicObject>> result =
            Maps.newHashMapWithExpectedSize(groupData.size());
        for (Map.Entry<String, Map<Long, DynamicObject>> entry : groupData.entrySet()) {
            String dimensionNumber = entry.getKey();
            Map<Long, DynamicObject> dataMap = entry.getValue();
            for (Iterator<Map.Entry<Long, DynamicObject>> iterator =
                dataMap.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<Long, DynamicObject> next = iterator.next();
                DynamicObject value = next.getValue();
                if (null != value.get("salaryadjfile")) {
                    // 获取所属档案Id
                    Long fileId = value.getLong("salaryadjfile.id");
                    // 获取标准项目Id
                    Long standarditemId = value.getLong("standarditem.id");
                    // 获取数据开始日期和结束日期
                    Date bsed = value.getDate("bsed");
                    // 如果没有结束日期,填充最大值
                    Date bsled = getBsledFromMidTableDynamicObj(value);

                    // 由档案、定调薪项目、生失效日期组成唯一标识
                    String unionId = DecAdjApprCreateGridHelper.combineStrings(fileId + "",
                        standarditemId + "", SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                        SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"));

                    AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
                    if (null != adjfileMatchResult) {
                        DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                        // 未匹配到档案版本
                        if (null == adjfileVersion) {
                            // The service's message is reported, and the row is removed from its
                            // group in place through the iterator.
                            initOutParam.addErrorMsg(next.getKey(),
                                AdjFileApplicationService.msgNoPrefix(adjfileMatchResult));
                            iterator.remove();
                            continue;
                        }
                        // checkDataLegal reads the attached version, and the employment stage
                        // reads midAdjFileVersion.
                        value.set("salaryadjfilevid", adjfileVersion);
                        // A group enters result once any of its rows matches or has no file. Rows
                        // for which the service returned no entry stay in their group without a
                        // version and are skipped by checkDataLegal.
                        result.put(dimensionNumber, dataMap);
                        midAdjFileVersion.put(next.getKey(), adjfileVersion);
                    }
                } else {
                    // 没有定调薪档案的数据直接保留
                    result.put(dimensionNumber, dataMap);
                }

            }

        }

        return result;
    }
}
