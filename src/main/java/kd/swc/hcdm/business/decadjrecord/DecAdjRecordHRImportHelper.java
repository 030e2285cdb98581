/*
 * Checks spreadsheet rows that import salary-setting and salary-adjustment records against salary
 * files, then fills the saved entities and splits them into time versions. dataValidate is the
 * validation entry point, and its steps run in a fixed order. First fileBoValidate maps each row's
 * $excelIndex to a file boid under the "salaryadjfile.number" key of baseDataMap. Then
 * fileVersionAndStdScmVersion replaces those boids with matched file-version objects. Last,
 * validateAfterDeterFile checks grade, rank, frequency, bills in progress, person data and date
 * order against those versions. Failures are written per row to the ImportLog rather than thrown.
 * Later, packBaseDataForDynamicObject fills the entity objects from the serialized maps, and
 * recordVersionSlice saves them per file in a new transaction.
 */
package kd.swc.hcdm.business.decadjrecord;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DomainFactory;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.sdk.swc.hcdm.common.stdtab.SalaryStdMatchResultNew;
import kd.sdk.swc.hcdm.common.stdtab.StdRangeNameFormatParam;
import kd.sdk.swc.hcdm.common.stdtab.StdTabNotFoundType;
import kd.swc.hcdm.business.adjapplication.service.AdjApprovalApplicationService;
import kd.swc.hcdm.business.adjapplication.service.AdjFileApplicationService;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.adjapprbill.DecAdjApprCreateGridHelper;
import kd.swc.hcdm.business.adjapprbill.adjfieldcfg.AdjDetailFieldMappingHelper;
import kd.swc.hcdm.business.adjapprbill.enums.CalcType;
import kd.swc.hcdm.business.adjapprbill.matchbsed.MatchOperate;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipHelper;
import kd.swc.hcdm.business.adjapprbill.matchbsed.ShowMatchTipVo;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.imports.perm.AdjFilePermissionHandler;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hcdm.business.salaryadjfile.AdjFileCertCommonHelper;
import kd.swc.hcdm.business.stdapplication.service.SalaryStdApplicationService;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hcdm.common.enums.EventTypeEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCBaseUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * All members are static, and the only static fields are the logger and a constant field list.
 * Every piece of shared state passes through the caller's baseDataMap, ImportLog and entity
 * objects.
 */
public class DecAdjRecordHRImportHelper {

    private static final Log logger = LogFactory.getLog(DecAdjRecordHRImportHelper.class);

    /**
     * Fields read by getAdjFileList. The status and datastatus fields feed matchFileWithStatus.
     * The number and employee.empnumber fields are the grouping keys in fileBoValidate. boid is
     * the value a resolved row stores in the row-to-file map.
     */
    private static final String adjfileInfoProp =
            "id,boid,employee,employee.empnumber,employee.id,status,iscurrentversion,datastatus,number,bsed,bsled";

    /**
     * Passing this filter to getAdjFileList limits the result to files the current user may
     * operate on. fileBoValidate runs each query once with it and once without it. A file found
     * only without the filter is reported as a permission error rather than as not found.
     */
    public static QFilter[] getAdjFilePermissionFilter() {
        return new AdjFilePermissionHandler().getPermissionFilter();
    }

    /**
     * The steps depend on each other, so their order matters. fileBoValidate creates the
     * "salaryadjfile.number" map and fills salaryadjrsnToType. preCheckValidate and
     * validateAfterDeterFile only read those. salaryadjrsnToType is local here, so callers that
     * later need reason types must build their own.
     */
    public static void dataValidate(Set<String> employeeNumbers, ImportLog importLog, Set<String> adjFileNum,
            List<ImportBillData> list, Map<String, Object> baseDataMap) {

        long startTime = System.currentTimeMillis();
        // Maps a salary adjustment reason id to its attributiontype code. It is filled by the
        // single batch query at the end of fileBoValidate.
        Map<Long, String> salaryadjrsnToType = new HashMap<>(list.size());
        // 档案、定调薪类型、生效日期、失效日期校验
        fileBoValidate(employeeNumbers, importLog, adjFileNum, list, baseDataMap, salaryadjrsnToType);
        logger.info("fileValidate user time:{}", System.currentTimeMillis() - startTime);

        // 预校验
        preCheckValidate(list, salaryadjrsnToType, importLog);

        // 定薪档案版本 && 薪酬体系版本
        startTime = System.currentTimeMillis();
        // After this call, each row whose version and stdscm version both matched holds a
        // DynamicObject version. Other rows keep their Long boid. Later steps skip those rows
        // through instanceof checks. If nothing could be matched, the whole map is replaced with
        // an empty one.
        fileVersionAndStdScmVersion(importLog, list, baseDataMap);
        logger.info("fileVersionConfirm user time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        // 校验薪等，薪档，有没有在途数据，人员信息校验，定薪记录校验
        validateAfterDeterFile(list, baseDataMap, importLog, salaryadjrsnToType);
        logger.info("validateAfterDeterFile user time:{}", System.currentTimeMillis() - startTime);

        // 将档案对象替换为档案id后序列化保存
        if (ObjectUtils.isNotEmpty(baseDataMap.get("salaryadjfile.number"))) {
            // Version objects are replaced in place by their "id", the version id rather than the
            // boid, so the map can be serialized compactly. Entries that are still Long are left
            // as they are.
            Map<Integer, Object> deterFileMap = (Map<Integer, Object>) baseDataMap.get("salaryadjfile.number");
            for (Map.Entry<Integer, Object> subMap : deterFileMap.entrySet()) {
                Object value = subMap.getValue();
                if (value instanceof DynamicObject) {
                    subMap.setValue(((DynamicObject)value).getLong("id"));
                }
            }
            // The map is stored back under the same key as a base64 string, so callers see a
            // String there after dataValidate returns. "stdscm.name" is serialized the same way.
            // "frequency.name" and "joblevel.grade.name" stay as live maps.
            baseDataMap.put("salaryadjfile.number", SerializationUtils.serializeToBase64(deterFileMap));
        }
    }

    /**
     * 档案及生效、失效日期校验，对分录行
     *
     * @param employeeNumbers
     * @param importLog
     * @param adjFileNum
     * @param list
     * @param baseDataMap
     * @param salaryadjrsnToType
     */
    public static void fileBoValidate(Set<String> employeeNumbers, ImportLog importLog, Set<String> adjFileNum,
        List<ImportBillData> list, Map<String, Object> baseDataMap, Map<Long, String> salaryadjrsnToType) {

        // Maps a row index to a file boid (Long). Only adjBillNoValidate writes to it, and only
        // for rows that resolve to exactly one usable file. It is put into baseDataMap at once, so
        // later steps share this same instance.
        Map<Integer, Object> baseFileMap = new HashMap<>(16);
        baseDataMap.put("salaryadjfile.number", baseFileMap);

        long startTime = System.currentTimeMillis();
        // Employee records looked up by employee number from the head section. Their ids drive
        // both of the by-employee file queries below.
        DynamicObject[] employeeDyns = AdjBillEntryImpHelper.getEmployeeByEmpnumber(employeeNumbers);
        logger.info("getEmployeeByEmpnumber user time:{}", System.currentTimeMillis() - startTime);

        Set<Long> employeeIds = Arrays.stream(employeeDyns).map(obj -> obj.getLong("id")).collect(Collectors.toSet());

        // 根据员工查询档案列表
        startTime = System.currentTimeMillis();
        // This is the first of four file queries: by employee without the permission filter, by
        // employee with it, by number without it, and by number with it. adjBillNoValidate
        // compares each unfiltered result with its filtered partner to tell a missing file from a
        // file the user may not operate on.
        DynamicObject[] adjFileLists = getAdjFileList(null, employeeIds, null);
        logger.info("getAdjFileList with employeeIds noperm user time:{}", System.currentTimeMillis() - startTime);
        // Files are grouped by employee number, and files with a blank number are dropped. The
        // query does not restrict versions, so one list may hold several records of the same file
        // as well as different files of the same employee.
        Map<String, List<DynamicObject>> noPerAdjFileForEmpMap =
            Arrays.stream(adjFileLists).filter(obj -> StringUtils.isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));

        // 按工号分组
        startTime = System.currentTimeMillis();
        QFilter[] adjFilePermFilter = getAdjFilePermissionFilter();
        DynamicObject[] perAdjFileLists = getAdjFileList(null, employeeIds, adjFilePermFilter);
        logger.info("getAdjFileList with employeeIds perm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> perAdjFileForEmpMap =
            Arrays.stream(perAdjFileLists).filter(obj -> StringUtils.isNotBlank(obj.getString("employee.empnumber")))
                .collect(Collectors.groupingBy(adjFile -> adjFile.getString("employee.empnumber")));

        // 根据档案编号查询档案列表
        startTime = System.currentTimeMillis();
        DynamicObject[] noPerFileDyns = getAdjFileList(adjFileNum, null, null);
        logger.info("getAdjFileList with adjFileNum noperm user time:{}", System.currentTimeMillis() - startTime);
        // Same grouping by file number for the number-based lookup. A number can map to several
        // records, for example several versions of one file.
        Map<String, List<DynamicObject>> noperFileMap = Arrays.stream(noPerFileDyns)
            .filter(adjFile -> StringUtils.isNotBlank(adjFile.getString("number")))
            .collect(Collectors.groupingBy(adjFile -> adjFile.getString("number")));

        // 按档案编号分组
        startTime = System.currentTimeMillis();
        DynamicObject[] perFileDyns = getAdjFileList(adjFileNum, null, adjFilePermFilter);
        logger.info("getAdjFileList with adjFileNum perm user time:{}", System.currentTimeMillis() - startTime);
        Map<String, List<DynamicObject>> perFileMap = Arrays.stream(perFileDyns)
            .filter(adjFile -> StringUtils.isNotBlank(adjFile.getString("number")))
            .collect(Collectors.groupingBy(adjFile -> adjFile.getString("number")));

        // Reason ids are collected across all rows so the attribution types can be fetched with
        // one query after the loop.
        Set<Long> salaryadjrsnIds = Sets.newHashSetWithExpectedSize(16);

        // System bounds for effective and expiry dates. Only cells that parsed as Date are
        // compared. A cell holding any other type gets no message here.
        Date sysMaxDate = SWCBaseUtils.getMaxLoseEffectDate();
        Date sysMinDate = SWCBaseUtils.getMinEffectDate();
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");

            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");

            // The employee number comes from the head section of the bill, so every record row
            // under one ImportBillData is checked against the same employee.
            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");

            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                // The sheet row number is the key of every row-level map in this class and is also
                // the row that errors are written against.
                Integer rowIndex = record.getInteger("$excelIndex");

                // On success this call stores the row's file boid in baseFileMap. On failure it
                // writes one error and leaves no entry, so the later version matching skips the
                // row.
                adjBillNoValidate(importLog, noPerAdjFileForEmpMap, perAdjFileForEmpMap, noperFileMap, perFileMap,
                    baseFileMap, billData, empnumber, record);

                // A reason cell that did not resolve to an id adds nothing here. Its row therefore
                // has no attribution type in later checks.
                if (ObjectUtils.isNotEmpty(record.get("salaryadjrsn"))) {
                    JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");
                    if (salaryadjrsn.containsKey("id")) {
                        salaryadjrsnIds.add(salaryadjrsn.getLong("id"));
                    }
                }

                // 校验生效日期
                Object excBsed = record.get("bsed");
                // The upper and lower bound checks are independent, so one date can fail at most
                // one of them. The same pair of checks is repeated for bsled below.
                if (ObjectUtils.isNotEmpty(excBsed) && excBsed instanceof Date) {
                    if (((Date)excBsed).after(sysMaxDate)) {
                        writeErrorLog(
                            ResManager.loadKDString("生效日期不存在，需填写早于或等于2999-12-31的日期。",
                                "DecAdjRecordHRImportHelper_50", "swc-hcdm-business"),
                            rowIndex, importLog, billData);
                    }
                    if (((Date)excBsed).before(sysMinDate)) {
                        writeErrorLog(
                            ResManager.loadKDString("生效日期不存在，需填写晚于或等于1900-01-01的日期。", "DecAdjRecordHRImportHelper_51",
                                "swc-hcdm-business"),
                            rowIndex, importLog, billData);
                    }
                }
                // 校验失效日期
                Object excBsled = record.get("bsled");
                if (ObjectUtils.isNotEmpty(excBsled) && excBsled instanceof Date) {
                    if (((Date)excBsled).after(sysMaxDate)) {
                        writeErrorLog(
                            ResManager.loadKDString("失效日期不存在，需填写早于或等于2999-12-31的日期。",
                                "DecAdjRecordHRImportHelper_52", "swc-hcdm-business"),
                            rowIndex, importLog, billData);
                    }
                    if (((Date)excBsled).before(sysMinDate)) {
                        writeErrorLog(
                            ResManager.loadKDString("失效日期不存在，需填写晚于或等于1900-01-01的日期。", "DecAdjRecordHRImportHelper_53",
                                "swc-hcdm-business"),
                            rowIndex, importLog, billData);
                    }
                }
            }
        }
        // Ids that the query does not return are left out of salaryadjrsnToType. Later lookups for
        // them yield null, and the type-dependent checks are then skipped.
        if (CollectionUtils.isNotEmpty(salaryadjrsnIds)) {
            DynamicObject[] salarySrn = querySalaryadjustrsn(salaryadjrsnIds);
            if (ArrayUtils.isNotEmpty(salarySrn)) {
                Arrays.stream(salarySrn).forEach(
                    obj -> salaryadjrsnToType.put(obj.getLong("id"), obj.getString("attributiontype")));
            }
        }
        // 证件校验
        validateCert(baseFileMap, list, importLog);
    }

    /**
     * Works in two passes. It collects the distinct file boids of all resolved rows, makes one
     * batch certificate check, then writes the returned message on every row whose file failed.
     */
    private static void validateCert(Map<Integer, Object> baseFileMap, List<ImportBillData> list, ImportLog importLog) {
        // 证件校验
        HashSet<Long> fileBoidSet = Sets.newHashSetWithExpectedSize(list.size());
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                // At this stage only adjBillNoValidate has written to the map, so every value is a
                // Long boid and the cast holds. Unresolved rows have no entry and return null.
                Long fileBoid = (Long)baseFileMap.get(rowIndex);
                if (fileBoid != null) {
                    fileBoidSet.add(fileBoid);
                }
            }
        }
        // The result maps a boid to an error message. An empty result means every file passed, and
        // the second pass is skipped.
        Map<Long, String> certMessage = AdjFileCertCommonHelper.verifyExistFileWithMsgMap(Lists.newArrayList(fileBoidSet));
        if (MapUtils.isEmpty(certMessage)) {
            return;
        }
        // Every row that shares a failing file gets the same message, so each affected sheet row
        // shows it.
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Long fileBoid = (Long)baseFileMap.get(rowIndex);
                if (fileBoid == null) {
                    continue;
                }
                String msg = certMessage.get(fileBoid);
                if (msg != null) {
                    writeErrorLog(msg, rowIndex, importLog, billData);
                }
            }
        }
    }

    /**
     * 预校验，校验定薪类型为调薪时,调薪方式，调薪幅度必填。
     *
     * @param list
     * @param salaryadjrsnToType
     * @param importLog
     */

    public static void preCheckValidate(List<ImportBillData> list, Map<Long, String> salaryadjrsnToType,
        ImportLog importLog) {
        // An empty list leaves the log untouched.
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // The spreadsheet carries the display name of calctype. This maps display name to stored
        // value, so that value can be compared with the CalcType codes.
        Map<String, String> calctypeMap = getComboMap("hcdm_salaryadjrecord", "calctype");
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");

            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                // Nothing is checked when no reason resolved to an id or when no attribution types
                // were loaded.
                if (ObjectUtils.isNotEmpty(record.get("salaryadjrsn")) && record.getJSONObject("salaryadjrsn")
                    .containsKey("id") && MapUtils.isNotEmpty(salaryadjrsnToType)) {
                    String decadjType = salaryadjrsnToType.get(record.getJSONObject("salaryadjrsn").getLong("id"));
                    // Only reasons whose attribution type is the adjustment type need a calc type.
                    // Setting-type rows pass freely.
                    if (AdjAttributionType.ADJATTRTYPE.getCode().equals(decadjType)) {
                        if (ObjectUtils.isEmpty(record.get("calctype"))) {
                            writeErrorLog(
                                ResManager.loadKDString("定调薪类型归属为调薪时,【调薪方式】必填。", "DecAdjRecordHRImportHelper_56",
                                    "swc-hcdm-business"),
                                rowIndex, importLog, billData);
                        } else {
                            // A display name missing from the combo map yields null, so neither
                            // amount check below fires for it.
                            String calctype = calctypeMap.get(record.getString("calctype"));
                            // A ratio calc type requires actualrange and an amount calc type
                            // requires actualamount. Any other calc type requires neither here.
                            if (CalcType.RATIO.getCode().equals(calctype)
                                && ObjectUtils.isEmpty(record.get("actualrange"))) {
                                writeErrorLog(
                                    ResManager.loadKDString("调薪方式为比例时,【调薪幅度（%）】必填。", "DecAdjRecordHRImportHelper_57",
                                        "swc-hcdm-business"),
                                    rowIndex, importLog, billData);
                            }
                            if (CalcType.AMOUNT.getCode().equals(calctype)
                                && ObjectUtils.isEmpty(record.get("actualamount"))) {
                                writeErrorLog(
                                    ResManager.loadKDString("调薪方式为金额时,【调薪幅度（金额）】必填。", "DecAdjRecordHRImportHelper_58",
                                        "swc-hcdm-business"),
                                    rowIndex, importLog, billData);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 匹配定调薪档案版本及薪酬体系版本
     *
     * @param importLog
     * @param list
     * @param baseDataMap
     */
    public static void fileVersionAndStdScmVersion(ImportLog importLog, List<ImportBillData> list,
        Map<String, Object> baseDataMap) {
        // This is the case when fileBoValidate resolved no rows. Matching is skipped and
        // "stdscm.name" is not written.
        if (ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        Map<Integer, Object> baseFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");
        // Holds one entry per distinct key of boid, item, bsed and bsled, as built by the
        // "package" pass.
        List<AdjFileMatchParam> fileMatchParams = Lists.newArrayListWithExpectedSize(baseFileMap.size());
        // 保存薪酬体系版本信息
        Map<Integer, Long> stdScmMap = new HashMap<>(baseFileMap.size());

        // assembleFileParams is called twice with the same rows. "package" builds the match
        // requests and flags duplicates. "unpackage" reads the results back. Both passes derive
        // the same unionId for a row, which is how a result finds its row again.
        assembleFileParams("package", importLog, list, baseFileMap, fileMatchParams, null, stdScmMap);
        if (CollectionUtils.isNotEmpty(fileMatchParams)) {
            long startTime = System.currentTimeMillis();
            // One batch call matches every distinct key to an effective file version and stdscm
            // version. The results are keyed by each param's unionId.
            AdjApprovalApplicationService service =
                DomainFactory.getInstance(AdjApprovalApplicationService.class);
            Map<String, AdjfileMatchResult> matchResultMap =
                service.matchAdjFileVersionWithBsedForRevision(fileMatchParams, true, false);
            logger.info("batchMatchEffectiveAdjfileVersion use time:{}",
                (System.currentTimeMillis() - startTime));
            // The "unpackage" pass mutates baseFileMap in place. Matched rows get version objects,
            // and stdScmMap gets their stdscm version ids.
            if (MapUtils.isNotEmpty(matchResultMap)) {
                assembleFileParams("unpackage", importLog, list, baseFileMap, null, matchResultMap, stdScmMap);
            } else {
                logger.info("matchResultMap is empty !!!");
                // Replacing the map with an empty one makes every later step treat all rows as
                // having no file. For example, validateAfterDeterFile returns at once.
                baseFileMap = new HashMap<>(16);
            }
        } else {
            logger.info(" fileMatchParams is empty !!!");
            baseFileMap = new HashMap<>(16);
        }
        // The map is put back because baseFileMap may now be a new, empty instance rather than the
        // one fileBoValidate registered.
        baseDataMap.put("salaryadjfile.number", baseFileMap);
        // stdScmMap maps a row to a stdscm version id. packBaseDataForDynamicObject deserializes
        // it and fills each person's stdscm from it.
        baseDataMap.put("stdscm.name", SerializationUtils.serializeToBase64(stdScmMap));
    }

    /**
     * type selects the mode. "package" needs fileMatchParams. "unpackage" needs matchResultMap and
     * stdScmMap. Skipped rows are passed over in both modes in the same way, so only rows that
     * produced a param can find a result.
     */
    private static void assembleFileParams(String type, ImportLog importLog, List<ImportBillData> list,
        Map<Integer, Object> baseFileMap, List<AdjFileMatchParam> fileMatchParams,
        Map<String, AdjfileMatchResult> matchResultMap, Map<Integer, Long> stdScmMap) {
        // Template whose first argument is the expiry date and whose second is the effective date,
        // both formatted as yyyy-MM-dd.
        String bsledMustBigbsed =
            ResManager.loadKDString("定调薪失效日期（{0}）必须大于生效日期（{1}）。", "DecAdjRecordHRImportHelper_25",
                "swc-hcdm-business");
        // Deduplication covers the whole list. The key includes the boid, so in effect it works
        // per file.
        Set<String> standarditemSet = new HashSet<>(16);
        for (ImportBillData billData : list) {
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                JSONObject item = record.getJSONObject("standarditem");
                Integer rowIndex = record.getInteger("$excelIndex");
                // Rows without a resolved standard item or without a file boid are left out of
                // version matching.
                if (ObjectUtils.isEmpty(item) || !item.containsKey("id") || ObjectUtils
                    .isEmpty(baseFileMap.get(rowIndex))) {
                    continue;
                }
                Object bsedOjb = record.get("bsed");
                // 生效日期为空或不是日期时跳过
                if (bsedOjb == null || !(bsedOjb instanceof Date)) {
                    // A missing or unparsed effective date means no match is attempted, so the row
                    // keeps its Long boid and is ignored by version-based checks.
                    continue;
                }
                Date bsed = (Date)bsedOjb;
                Long boid = (Long)baseFileMap.get(rowIndex);
                Long itemId = item.getLong("id");
                Object bsledObj = record.get("bsled");
                // An expiry cell that is present but not a Date is skipped the same way. A blank
                // expiry cell is allowed.
                if (bsledObj != null && !(bsledObj instanceof Date)) {
                    continue;
                }
                // A blank expiry date defaults to the system maximum. A row left blank therefore
                // gets the same unionId as a row that gives the maximum explicitly.
                Date bsled = SWCBaseUtils.getMaxLoseEffectDate();
                if (bsledObj != null) {
                    bsled = (Date)bsledObj;
                    // 失效日期小于生效日期，报错
                    if (bsed.after(bsled)) {
                        writeErrorLog(
                            MessageFormat.format(bsledMustBigbsed, SWCDateTimeUtils.format(bsled, "yyyy-MM-dd"),
                                SWCDateTimeUtils.format(bsed, "yyyy-MM-dd")),
                            rowIndex, importLog, billData);
                        continue;
                    }
                }
                // The key joins boid, item id and the two dates at day precision. Two rows that
                // differ only in time of day therefore collide.
                String unionId = DecAdjApprCreateGridHelper
                    .combineStrings(new String[] {String.valueOf(boid), String.valueOf(itemId),
                        SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"), SWCDateTimeUtils.format(bsled, "yyyy-MM-dd")});
                logger.info(" boid:{},itemid:{},bsed:{},bsled:{},unionId:{}", boid, itemId, bsed, bsled, unionId);
                if (type.equals("package")) {
                    // The first row with a key gets the match param, and later rows with the same
                    // key are flagged. In the "unpackage" pass a flagged duplicate still finds the
                    // shared result under the same key.
                    if (standarditemSet.contains(unionId)) {
                        writeErrorLog(
                            ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。", "DecAdjRecordHRImportHelper_13",
                                "swc-hcdm-business"),
                            rowIndex, importLog, billData);
                    } else {
                        AdjFileMatchParam fileMatchParam = new AdjFileMatchParam();
                        fileMatchParam.setAdjFileBoId(boid);
                        fileMatchParam.setBsed(bsed);
                        fileMatchParam.setBsled(bsled);
                        fileMatchParam.setUnionId(unionId);
                        fileMatchParams.add(fileMatchParam);
                        standarditemSet.add(unionId);
                    }
                } else if (type.equals("unpackage")) {
                    // With no result for the key, the row keeps its Long boid.
                    AdjfileMatchResult adjfileMatchResult = matchResultMap.get(unionId);
                    if (null == adjfileMatchResult) {
                        continue;
                    }
                    DynamicObject adjfileVersion = adjfileMatchResult.getAdjfileVersion();
                    DynamicObject stdScmVersion = adjfileMatchResult.getStdScmVersion();
                    // A version object replaces the boid only when both the file version and the
                    // stdscm version were found. Each missing part writes its own message.
                    if (null == adjfileVersion) {
                        writeErrorLog(AdjFileApplicationService.msgNoPrefix(adjfileMatchResult), rowIndex, importLog,
                            billData);
                    } else {
                        if (stdScmVersion == null) {
                            writeErrorLog(ShowMatchTipHelper.getFinalMatchTip(new ShowMatchTipVo(),
                                StdTabNotFoundType.NOSTDSCM_INBSED, MatchOperate.IMPORT), rowIndex, importLog,
                                billData);
                        } else {
                            stdScmMap.put(rowIndex, stdScmVersion.getLong("id"));
                            baseFileMap.put(rowIndex, adjfileVersion);
                        }
                    }
                }
            }
        }
    }

    /**
     * 定薪档案确定后的校验
     *
     * @param list
     * @param baseDataMap
     */
    public static void validateAfterDeterFile(List<ImportBillData> list, Map<String, Object> baseDataMap,
        ImportLog importLog, Map<Long, String> salaryadjrsnToType) {
        // Returns at once when no row has a file, or when version matching cleared the map.
        if (MapUtils.isEmpty(baseDataMap) || ObjectUtils.isEmpty(baseDataMap.get("salaryadjfile.number"))) {
            return;
        }
        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");

        Set<Long> depEmpIds = new HashSet<>(deterFileMap.size());
        Set<Long> employeeIds = new HashSet<>(deterFileMap.size());

        // Only rows that passed version matching hold DynamicObject values. Rows still holding a
        // Long boid contribute no employee or depemp ids.
        deterFileMap.values().stream().forEach(obj -> {
            if (obj instanceof DynamicObject) {
                DynamicObject fileVersion = (DynamicObject)obj;
                depEmpIds.add(fileVersion.getLong("depemp.id"));
                employeeIds.add(fileVersion.getLong("employee.id"));
            }
        });
        // Maps each employee to all of its depemp ids. Gathering them lets the candidate-bill
        // lookup find bills in progress on any of the employee's depemp records, not only the one
        // on the file version.
        Map<Long, Set<Long>> employeeDepEmp = CommonHcdmBizHelper.queryDepEmpByEmployee(employeeIds);
        Set<Long> moreDepempIds = new HashSet<>(depEmpIds.size());
        for (Set<Long> value : employeeDepEmp.values()) {
            moreDepempIds.addAll(value);
        }

        Set<MatchStdTableWithAdjFileParam> matchParams = Sets.newHashSetWithExpectedSize(16);
        Set<String> frequencyNames = Sets.newHashSetWithExpectedSize(16);

        // These three collections are filled by extractParams. decFileBoids holds setting-type
        // boids, adjFileBoidToItemMap holds adjustment-type boids with their items, and
        // decAdjFileBoidIds holds every qualifying boid.
        Set<Long> decFileBoids = Sets.newHashSetWithExpectedSize(16);
        Map<Long, Set<Long>> adjFileBoidToItemMap = Maps.newHashMapWithExpectedSize(16);
        Set<Long> decAdjFileBoidIds = Sets.newHashSetWithExpectedSize(16);

        Set<Long> structIds = new HashSet<>(16);

        // 提取统一的参数
        extractParams(list, deterFileMap, frequencyNames, decFileBoids, adjFileBoidToItemMap, salaryadjrsnToType,
            matchParams, decAdjFileBoidIds, structIds);

        // Map a row to a matched grade id and a matched rank id. stdTableValidate writes to them.
        Map<Integer, Object> gradeBaseMap = new HashMap<>(16);
        Map<Integer, Object> rankBaseMap = new HashMap<>(16);
        Map<Integer, Object> frequencyBaseMap = new HashMap<>(16);
        Map<Integer, Object> jobLevelGradeBaseMap = new HashMap<>(16);

        // These two maps are registered before the row loop fills them, so the caller sees every
        // entry added below.
        baseDataMap.put("frequency.name", frequencyBaseMap);
        baseDataMap.put("joblevel.grade.name", jobLevelGradeBaseMap);

        // One frequency name can match records of several countries, so each name keeps a list.
        // frequencyMatch picks one per row by country.
        Map<String, List<DynamicObject>> nameToFrequencyMap = Maps.newHashMapWithExpectedSize(16);
        if (CollectionUtils.isNotEmpty(frequencyNames)) {
            DynamicObject[] frerDyns = AdjBillEntryImpHelper.getFrequencyByName(frequencyNames);
            nameToFrequencyMap =
                Arrays.stream(frerDyns).collect(Collectors.groupingBy(obj -> obj.getString("name")));
        }

        // Maps each employee to its active job relations (businessstatus 1). personDataValidate
        // uses them to resolve joblevel and jobgrade by effective date.
        Map<Long, List<DynamicObject>> jobLevelGradeMap = queryEmpjobrel(employeeIds);
        long startTime = System.currentTimeMillis();
        // resultMap is shaped as file version id, then standard item id, then match result. It
        // comes from one batch call over every param that extractParams collected.
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap =
            AdjBillEntryImpHelper.getMatchStdResult(Lists.newArrayList(matchParams));
        logger.info("AdjBillEntryImpHelper.getMatchStdResult:{}", JSON.toJSONString(resultMap));

        logger.info("AdjBillEntryImpHelper.getMatchStdResult use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // The outer map is keyed "stdTableVid" or "coefficientVid", and each inner map goes from a
        // version id to its object. The frequency check below reads the table's frequency from it.
        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = getStdTableAndCoeff(resultMap);
        logger.info("DecAdjRecordHRImportHelper.getStdTableAndCoeff use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // Holds grade and rank names for every id that appears in any match range, keyed "grade"
        // and "rank". gradeRankMatch reads it.
        Map<String, Map<Long, String>> rankAndGradeNameMaps = getGradeAndRankById(resultMap);
        logger.info("getGradeAndRankById use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        // Maps a standard table vid and an item id to whether ranks are in use. This decides
        // whether a missing rank is an error.
        Map<Long, Map<Long, Boolean>> openRankMap = AdjBillEntryImpHelper.getUseRankFlag(resultMap);
        logger.info("getUseRankFlag use time:{}", System.currentTimeMillis() - startTime);

        startTime = System.currentTimeMillis();
        // When the setting is "true", the candidate-bill, adjustment-bill and initialization
        // lookups are skipped. Their maps stay empty, and the isNotEmpty guards in the loop turn
        // those checks into no-ops.
        boolean skipAllInTransitCheck = "true".equals(CommonHcdmBizHelper.isSkipCheckInTransitForImport());
        Map<Long, Set<String>> candBillNoMap = skipAllInTransitCheck ? Collections.emptyMap()
            : CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(moreDepempIds);
        logger.info("getCandSetSalApplidInTransitMap use time:{}", System.currentTimeMillis() - startTime);
        startTime = System.currentTimeMillis();
        Map<Long, Set<String>> adjBillMap = skipAllInTransitCheck ? Collections.emptyMap()
            : CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(employeeIds);
        logger.info("getInvalidAdjBillByEmployeeId use time:{}", System.currentTimeMillis() - startTime);
        Map<Long, List<DynamicObject>> initMap = new HashMap<>(16);
        if (!skipAllInTransitCheck) {
            // A failure of this lookup is logged and swallowed. initMap then stays empty and no
            // row is flagged for initialization data.
            try {
                startTime = System.currentTimeMillis();
                initMap.putAll(CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(decAdjFileBoidIds));
                logger.info("getInvalidAdjRecordByAdjFileId use time:{}", System.currentTimeMillis() - startTime);
            } catch (Exception ex) {
                logger.error("CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId error:", ex);
            }
        }
        logger.info("depEmpIds:{},candBillNoMap:{},initMap:{}", JSON.toJSONString(depEmpIds), JSON.toJSONString(candBillNoMap),
            JSON.toJSONString(initMap));
        // Structures of the resolved file versions, reduced to a map from structure id to the
        // standard item ids in its entry rows. The loop uses it to confirm an item belongs to the
        // person's structure.
        DynamicObject[] structObjs = AdjBillEntryImpHelper.getSalayStructure(structIds);
        Map<Long, Set<Long>> structIdToItemIdMap = Arrays.stream(structObjs).collect(Collectors.toMap(
            key -> key.getLong("id"), dy -> dy.getDynamicObjectCollection("entryentity").stream()
                .map(obj -> obj.getLong("standarditem.id")).collect(Collectors.toSet())));

        // 获取定薪类型的定薪记录中最大的生效日期
        startTime = System.currentTimeMillis();
        // Maps a boid to the latest effective date among its setting-type records. New
        // setting-type rows must start after it.
        Map<Long, Date> decRecMaxDateMap = adjFileApplicationService.getMaxBsedOfRecordForDecType(decFileBoids);
        logger.info("getMaxBsedOfRecordForDecType use time:{}", System.currentTimeMillis() - startTime);
        // 获取所有调薪类型的定薪记录中最大的生效日期
        startTime = System.currentTimeMillis();
        // Maps a boid to each item and that item's latest effective date among adjustment records.
        // The comparison for adjustment-type rows happens per item.
        Map<Long, Map<Long, Date>> adjRecMaxDateMap =
            adjFileApplicationService.getMaxBsedOfRecordForAdjType(adjFileBoidToItemMap);
        logger.info("getMaxBsedOfRecordForAdjType use time:{}", System.currentTimeMillis() - startTime);
        // 档案关联任职是否可用
        startTime = System.currentTimeMillis();
        // Maps a boid to whether the linked position relation is usable. A boid absent from a
        // non-empty result counts as unusable.
        Map<Long, Boolean> checkResult = adjFileApplicationService.checkEmpposorgrelAvailable(decAdjFileBoidIds);
        logger.info("checkEmpposorgrelAvailable use time:{}", System.currentTimeMillis() - startTime);

        // Message templates are loaded once, outside the row loop.
        String candBillExist = ResManager.loadKDString("导入定调薪数据失败：员工存在正在进行中的候选人定薪申请单（单据编号：{0}）。", "DecAdjRecordHRImportHelper_45",
            "swc-hcdm-business");
        String adjBillExist = ResManager.loadKDString("导入定调薪数据失败：员工存在正在进行中的定调薪申请单（单据编号：{0}）。", "DecAdjRecordHRImportHelper_46",
            "swc-hcdm-business");
        String initExit = ResManager.loadKDString("员工存在正在进行中的初始化数据，无法导入定调薪数据。", "DecAdjRecordHRImportHelper_47",
            "swc-hcdm-business");
        String jrsnRepeat = ResManager.loadKDString("当前档案下存在不同的定调薪类型，请调整。", "DecAdjRecordHRImportHelper_12",
            "swc-hcdm-business");
        String itemRepeat = ResManager.loadKDString("当前档案下存在重复的定调薪项目，请调整。", "DecAdjRecordHRImportHelper_13",
            "swc-hcdm-business");
        String empopoAbandon = ResManager.loadKDString("档案版本关联任职已废弃，请调整档案基本信息。", "DecAdjRecordHRImportHelper_22",
            "swc-hcdm-business");
        String frequencyNoMatch = ResManager.loadKDString("频度所属国家地区与薪酬管理属地不一致，请调整。", "DecAdjRecordHRImportHelper_19",
            "swc-hcdm-business");
        String bsedAfterMaxDate = ResManager.loadKDString("定调薪生效日期（{0}）必须大于上一次定调薪生效日期（{1}）。", "DecAdjRecordHRImportHelper_24",
            "swc-hcdm-business");

        // standarditemSet and fileJrsnMap are never cleared, so they span all bills and are keyed
        // by file version id. indexToPersonMap is cleared per bill because person rows belong to
        // their own bill.
        Set<String> standarditemSet = new HashSet<>(16);
        Map<Long, Long> fileJrsnMap = new HashMap<>(16);
        Map<Integer, JSONObject> indexToPersonMap = new HashMap<>(16);

        // A stored latest date at or before this minimum is ignored by the date-order check, so it
        // does not block a new row.
        Date sysMinDate = SWCBaseUtils.getMinEffectDate();
        Map<String, String> calctypeMap = getComboMap("hcdm_salaryadjrecord", "calctype");
        for (ImportBillData billData : list) {
            indexToPersonMap.clear();
            JSONObject jsonObject = billData.getData();
            JSONObject jsonFile = jsonObject.getJSONObject("hcdm_adjfileinfo");
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            JSONArray jsonPerson = jsonObject.getJSONArray("hcdm_decadjrelperson");
            // 按行号映射人员信息
            if (jsonPerson != null) {
                // A person row and a record row from the same sheet row share the same
                // $excelIndex. This map pairs them.
                jsonPerson.stream().forEach(
                    person -> indexToPersonMap.put(((JSONObject)person).getInteger("$excelIndex"),
                        (JSONObject)person));
            }

            String empnumber = jsonFile.getJSONObject("employee").getString("empnumber");

            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                // Rows without a version object were reported earlier, so they are skipped here.
                if (ObjectUtils.isEmpty(fileObj) || !(fileObj instanceof DynamicObject)) {
                    continue;
                }
                DynamicObject deterFile = (DynamicObject)fileObj;
                // Only consulted when the lookup returned something. A missing boid defaults to
                // false and is reported.
                if (MapUtils.isNotEmpty(checkResult) && !checkResult.getOrDefault(deterFile.getLong("boid"), false)) {
                    writeErrorLog(empopoAbandon, rowIndex, importLog, billData);
                }
                Long depempId = deterFile.getLong("depemp.id");
                Long employeeId = deterFile.getLong("employee.id");
                if (MapUtils.isNotEmpty(initMap) && initMap.containsKey(deterFile.getLong("boid"))) {
                    writeErrorLog(initExit, rowIndex, importLog, billData);
                }
                // Collects bill numbers from the file's own depemp and from every other depemp of
                // the employee. The set removes duplicates before they are joined with commas into
                // one message.
                Set<String> billNos = new HashSet<>(16);
                if (MapUtils.isNotEmpty(candBillNoMap) && candBillNoMap.get(depempId) != null) {
                    billNos.addAll(candBillNoMap.get(depempId));
                }
                if (MapUtils.isNotEmpty(candBillNoMap)) {
                    Set<Long> moreDepEmpIds = employeeDepEmp.get(employeeId);
                    for (Long moreDepEmpId : moreDepEmpIds) {
                        if (candBillNoMap.get(moreDepEmpId) != null) {
                            billNos.addAll(candBillNoMap.get(moreDepEmpId));
                        }
                    }
                }
                if (!billNos.isEmpty()) {
                    writeErrorLog(MessageFormat.format(candBillExist, Joiner.on(",").join(billNos)), rowIndex, importLog,
                        billData);
                }
                // Bills in progress are keyed by employee, so any open bill for the employee
                // blocks every row of that employee.
                if (MapUtils.isNotEmpty(adjBillMap) && adjBillMap.containsKey(employeeId)) {
                    writeErrorLog(MessageFormat.format(adjBillExist, Joiner.on(",").join(adjBillMap.get(employeeId))),
                        rowIndex, importLog, billData);
                }
                Long fileId = deterFile.getLong("id");

                JSONObject sjrsn = record.getJSONObject("salaryadjrsn");
                // A missing reason is reported, but the row's other checks still run.
                if (ObjectUtils.isEmpty(sjrsn)) {
                    writeErrorLog(ResManager.loadKDString("定调薪类型错误，请调整。", "DecAdjRecordHRImportHelper_54",
                            "swc-hcdm-business"),
                        rowIndex, importLog, billData);
                }
                // The first reason seen for a file version is kept. A later row on the same
                // version with a different reason id, say 12 after 11, is flagged.
                if (sjrsn != null && sjrsn.containsKey("id")) {
                    Long value = fileJrsnMap.get(fileId);
                    Long sjrsnId = sjrsn.getLong("id");
                    if (ObjectUtils.isEmpty(value)) {
                        fileJrsnMap.put(fileId, sjrsnId);
                    } else if (value.compareTo(sjrsnId) != 0) {
                        writeErrorLog(jrsnRepeat, rowIndex, importLog, billData);
                    }
                }

                JSONObject item = record.getJSONObject("standarditem");
                if (item.containsKey("id")) {
                    // The key has no dates. A second row for the same file and item is flagged
                    // even with a different period, for example a repeat of "1001_77".
                    String key = fileId + "_" + item.getLong("id");
                    if (standarditemSet.contains(key)) {
                        writeErrorLog(itemRepeat, rowIndex, importLog, billData);
                    }
                    // An item outside the file's salary structure is reported. The check is
                    // skipped when the structure has no items or was not loaded.
                    Set<Long> itemSet = structIdToItemIdMap.get(deterFile.getLong("salaystructure.id"));
                    if (CollectionUtils.isNotEmpty(itemSet) && !itemSet.contains(item.getLong("id"))) {
                        writeErrorLog(MessageFormat.format(ResManager.loadKDString(
                            "定调薪项目（{0}）不属于该人员薪酬结构中的定调薪项目，请调整。", "DecAdjRecordHRImportHelper_35",
                            "swc-hcdm-business"), item.getString("name")), rowIndex, importLog, billData);
                    }
                    // The key is recorded after the check, so only the first occurrence passes.
                    standarditemSet.add(key);
                }

                JSONObject personJson = indexToPersonMap.get(rowIndex);
                JSONObject frequency = record.getJSONObject("frequency");
                // 频度
                if (ObjectUtils.isNotEmpty(frequency) && frequency.containsKey("id")) {
                    List<DynamicObject> frequencyList =
                        nameToFrequencyMap.get(frequency.getString("name"));
                    // The country comes from the file version, unless the person row supplies a
                    // country id, which takes precedence.
                    Long countryId = deterFile.getLong("country.id");
                    if (ObjectUtils.isNotEmpty(personJson)
                        && ObjectUtils.isNotEmpty(personJson.getJSONObject("country")) && personJson
                            .getJSONObject("country").containsKey("id")) {
                        countryId = personJson.getJSONObject("country").getLong("id");
                    }

                    // A null match is stored too, so the map has an entry for every checked row. A
                    // null also writes the country mismatch message.
                    DynamicObject matchFrequency = frequencyMatch(countryId, frequencyList);
                    frequencyBaseMap.put(rowIndex, matchFrequency);
                    if (matchFrequency == null) {
                        writeErrorLog(frequencyNoMatch, rowIndex, importLog, billData);
                    }

                    // When the item matched a standard table that has a frequency, the chosen
                    // frequency must equal the table's frequency.
                    if (MapUtils.isNotEmpty(resultMap)
                        && MapUtils.isNotEmpty(resultMap.get(deterFile.getLong("id")))
                        && item.containsKey("id")) {
                        SalaryStdMatchResultNew sMatchResult =
                            resultMap.get(deterFile.getLong("id")).get(item.getLong("id"));
                        if (MapUtils.isNotEmpty(tableAndCoeffObjs)
                            && MapUtils.isNotEmpty(tableAndCoeffObjs.get("stdTableVid"))
                            && ObjectUtils.isNotEmpty(sMatchResult) && sMatchResult.getStdTableVid() != null) {
                            DynamicObject stdTable =
                                tableAndCoeffObjs.get("stdTableVid").get(sMatchResult.getStdTableVid());
                            if (ObjectUtils.isNotEmpty(stdTable) && ObjectUtils.isNotEmpty(stdTable.get("frequency"))
                                && matchFrequency != null
                                && matchFrequency.getLong("id") != stdTable.getLong("frequency.id")) {
                                writeErrorLog(
                                    ResManager.loadKDString("频度与薪酬标准表中频度不一致，请调整。",
                                        "DecAdjRecordHRImportHelper_37", "swc-hcdm-business"),
                                    rowIndex, importLog, billData);
                            }
                        }
                    }
                }

                // Runs the grade, rank and table checks with this version's item results.
                // stdTableValidate returns at once when the inner map is null or empty.
                if (MapUtils.isNotEmpty(resultMap)) {
                    stdTableValidate(empnumber, gradeBaseMap, rankBaseMap,
                        resultMap.get(deterFile.getLong("id")), record, deterFile, importLog, billData,
                        rankAndGradeNameMaps, openRankMap, salaryadjrsnToType, calctypeMap);
                }

                // Person consistency is checked only for sheet rows that also carry a person row.
                if (ObjectUtils.isNotEmpty(personJson)) {
                    personDataValidate(empnumber, personJson, record, deterFile, importLog, billData, jobLevelGradeMap,
                        jobLevelGradeBaseMap);
                }
                if (item.containsKey("id")) {
                    String type = salaryadjrsnToType == null || sjrsn == null ? null :
                        salaryadjrsnToType.get(sjrsn.getLong("id"));
                    if (type != null) {
                        Long fileBoid = deterFile.getLong("boid");
                        Date maxDate = null;
                        Date bsed = record.getDate("bsed");
                        // A setting-type row is compared with the file-level latest date. An
                        // adjustment-type row is compared with the latest date of its own item.
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)
                            && MapUtils.isNotEmpty(decRecMaxDateMap)) {
                            maxDate = decRecMaxDateMap.get(fileBoid);
                        }
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)
                            && MapUtils.isNotEmpty(adjRecMaxDateMap)) {
                            maxDate = adjRecMaxDateMap.get(fileBoid).get(item.getLong("id"));
                        }
                        logger.info("decAdjType is:{},match maxDate is:{}, item bsed is:{}", type,
                            SWCDateTimeUtils.format(maxDate, "yyyy-MM-dd"), SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"));
                        // The new effective date must be strictly later. A date equal to the
                        // stored latest date is reported with both dates.
                        if (bsed != null && maxDate != null && !bsed.after(maxDate) && maxDate.after(sysMinDate)) {
                            writeErrorLog(MessageFormat.format(bsedAfterMaxDate, SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"),
                                SWCDateTimeUtils.format(maxDate, "yyyy-MM-dd")), rowIndex, importLog, billData);
                        }
                    }
                }
            }
        }
        baseDataMap.put("grade.name", SerializationUtils.serializeToBase64(gradeBaseMap));
        baseDataMap.put("rank.name", SerializationUtils.serializeToBase64(rankBaseMap));
    }

    /**
     * Makes one pass over all rows and gathers the inputs for the batch queries. File-related sets
     * take only rows that have a version object, an item id and a reason. Frequency names are
     * collected from every row.
     */
    private static void extractParams(List<ImportBillData> list, Map<Integer, Object> deterFileMap,
        Set<String> frequencyNames, Set<Long> decFileBoids, Map<Long, Set<Long>> adjFileBoidToItemMap,
        Map<Long, String> salaryadjrsnToType, Set<MatchStdTableWithAdjFileParam> matchParams, Set<Long> decAdjFileBoidIds,
        Set<Long> structIds) {
        for (ImportBillData billData : list) {
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            for (int i = 0; i < jsonRecord.size(); i++) {
                JSONObject record = (JSONObject)jsonRecord.get(i);
                Integer rowIndex = record.getInteger("$excelIndex");
                Object file = deterFileMap.get(rowIndex);
                JSONObject standarditem = record.getJSONObject("standarditem");
                JSONObject salaryadjrsn = record.getJSONObject("salaryadjrsn");

                if (ObjectUtils.isNotEmpty(file) && (file instanceof DynamicObject) && standarditem
                    .containsKey("id") && ObjectUtils.isNotEmpty(salaryadjrsn)) {
                    DynamicObject deterFile = (DynamicObject)file;
                    Long fileId = deterFile.getLong("id");
                    Long boid = deterFile.getLong("boid");

                    structIds.add(deterFile.getLong("salaystructure.id"));
                    Long itemId = standarditem.getLong("id");
                    Date bsed = record.getDate("bsed");
                    // A standard-table match request is built only when the row has an effective
                    // date.
                    if (ObjectUtils.isNotEmpty(bsed)) {
                        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
                        param.setAdjFileId(fileId);
                        param.setStdItemId(itemId);
                        param.setBsed(bsed);
                        matchParams.add(param);
                    }
                    String type = salaryadjrsnToType == null ? null :
                        salaryadjrsnToType.get(salaryadjrsn.getLong("id"));
                    if (type != null) {
                        if (AdjAttributionType.DECATTRTYPE.getCode().equals(type)) {
                            decFileBoids.add(boid);
                        }
                        if (AdjAttributionType.ADJATTRTYPE.getCode().equals(type)) {
                            // Adjustment-type items are grouped per boid, so the latest-date query
                            // can answer per item.
                            adjFileBoidToItemMap.computeIfAbsent(boid, vo -> Sets.newHashSetWithExpectedSize(16))
                                .add(itemId);
                        }
                    }
                    // Every qualifying boid is added whatever its type. The initialization and
                    // position-relation checks cover all of them.
                    decAdjFileBoidIds.add(boid);
                }
                JSONObject frequency = record.getJSONObject("frequency");
                if (ObjectUtils.isNotEmpty(frequency)) {
                    frequencyNames.add(frequency.getString("name"));
                }
            }
        }
    }

    /**
     * Candidates are frequencies with no country plus those whose country equals countryId. An
     * exact country match is preferred; otherwise the first candidate wins. For example, with a
     * list of a no-country F1, F2 for country 86 and F3 for country 1, countryId 86 gives F2,
     * countryId 44 gives F1, and a list holding only F3 gives null for 86.
     */
    private static DynamicObject frequencyMatch(Long countryId, List<DynamicObject> frequencyList) {
        DynamicObject result = null;
        if (CollectionUtils.isNotEmpty(frequencyList)) {
            List<DynamicObject> matchList =
                frequencyList.stream()
                    .filter(
                        obj -> ObjectUtils.isEmpty(obj.get("country")) || (ObjectUtils.isNotEmpty(obj.get("country"))
                            && countryId.longValue() == obj.getLong("country.id")))
                    .collect(Collectors.toList());
            if (CollectionUtils.isNotEmpty(matchList)) {
                DynamicObject matchObj = matchList.stream()
                    .filter(obj -> ObjectUtils.isNotEmpty(obj.get("country"))
                        && countryId.compareTo(obj.getLong("country.id")) == 0)
                    .findFirst().orElse(null);
                result = matchObj == null ? matchList.get(0) : matchObj;
            }
        }
        return result;
    }

    /**
     * 标准校验，对定调薪记录行
     */
    public static void stdTableValidate(String empNumber, Map<Integer, Object> gradeBaseMap,
        Map<Integer, Object> rankBaseMap, Map<Long, SalaryStdMatchResultNew> matchValues, JSONObject record,
        DynamicObject deterFile, ImportLog importLog, ImportBillData billData,
        Map<String, Map<Long, String>> rankAndGradeNameMaps, Map<Long, Map<Long, Boolean>> openRankMap,
        Map<Long, String> salaryadjrsnToType, Map<String, String> calctypeMap) {
        String gradeOrRankNoMatch =
            ResManager.loadKDString("当前所填薪等、薪档不在员工当前薪酬标准范围内“{0}”，请调整。", "DecAdjRecordHRImportHelper_16",
                "swc-hcdm-business");
        String frequencyMustInput = ResManager.loadKDString("未关联标准表，频度为必填。", "DecAdjRecordHRImportHelper_20",
            "swc-hcdm-business");
        logger.info("matchValues is:{}", JSON.toJSONString(matchValues));
        // Without results for this file version there is nothing to check.
        if (MapUtils.isEmpty(matchValues)) {
            return;
        }
        JSONObject item = record.getJSONObject("standarditem");
        if (!item.containsKey("id")) {
            return;
        }
        Long itemId = item.getLong("id");
        SalaryStdMatchResultNew sMatchResult = matchValues.get(itemId);
        if (ObjectUtils.isEmpty(sMatchResult)) {
            // 项目无标准匹配结果，跳过
            return;
        }
        // Stays at its default for setting-type rows. It takes a calc type code only for
        // adjustment-type rows whose calc type display name resolves to a known CalcType.
        String adjType = "0";

        if (ObjectUtils.isNotEmpty(record.get("salaryadjrsn")) && record.getJSONObject("salaryadjrsn")
            .containsKey("id") && MapUtils.isNotEmpty(salaryadjrsnToType)) {
            String decAdjType = salaryadjrsnToType.get(record.getJSONObject("salaryadjrsn").getLong("id"));

            if (decAdjType != null && AdjAttributionType.ADJATTRTYPE.getCode().equals(decAdjType)) {
                // 定薪类型为调薪
                String calctype = record.getString("calctype");
                // 判断是否填写了调薪方式。
                if (StringUtils.isNotBlank(calctype) && StringUtils.isNotBlank(calctypeMap.get(calctype))) {
                    // The display name is converted to its code. CalcType.getByCode confirms the
                    // code is known before it replaces the default.
                    adjType = CalcType.getByCode(calctypeMap.get(calctype)) != null ? calctypeMap.get(calctype) : adjType;
                }
            }
        }

        Integer rowIndex = record.getInteger("$excelIndex");
        JSONObject grade = record.getJSONObject("grade");
        JSONObject rank = record.getJSONObject("rank");
        logger.info("sMatchResult is:{}", JSON.toJSONString(sMatchResult));
        StdTabNotFoundType stdTabNotFoundType = sMatchResult.getStdTableNotFoundType();
        String isMatchGradeRank = sMatchResult.getIsMatchGradeRank();
        logger.info("isMatchGradeRank is:{}", isMatchGradeRank);
        // 薪酬体系不显示薪等薪档时，填了薪等、薪档要报错
        if (isMatchGradeRank != null && isMatchGradeRank.equals("0")) {
            if (ObjectUtils.isNotEmpty(grade) || ObjectUtils.isNotEmpty(rank)) {
                writeErrorLog(String
                    .format(Locale.ROOT,
                        ResManager.loadKDString("该人员所属【%1$s】薪酬体系是否显示薪等薪档为否，无需填写薪等、薪档，只需填写金额。",
                            "DecAdjRecordHRImportHelper_59", "swc-hcdm-business"),
                    deterFile.getString("stdscm.name")), rowIndex, importLog, billData);
            }
        }

        if (ObjectUtils.isNotEmpty(stdTabNotFoundType)) {
            logger.info("stdTabNotFoundType.code:{},stdTabNotFoundType.name:{}", stdTabNotFoundType.getCode(),
                stdTabNotFoundType.getLocaleName());
            String structName = deterFile.getString("salaystructure.name");
            String errorMsg = StdTabNotFoundType.getNameByCode(stdTabNotFoundType.getCode());
            logger.info("stdTabNotFoundType info itemName is:{}, StdTabNotFoundType msg is:{}, structName is :{}",
                item.getString("name"), errorMsg, structName);
            // 这里errMsg由ShowMatchTipHelper.getFinalMatchTip来返回
            ShowMatchTipVo showMatchTipVo = new ShowMatchTipVo();
            // These not-found types end the row with the shared import tip. No grade or rank
            // matching follows.
            if (stdTabNotFoundType == StdTabNotFoundType.NOSTDSCM_INBSED
                || stdTabNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSCM
                || stdTabNotFoundType == StdTabNotFoundType.STD_UNUSEABLE
                || stdTabNotFoundType == StdTabNotFoundType.ITEM_NOTEXIST_INSTD) {
                writeErrorLog(ShowMatchTipHelper.getFinalMatchTip(showMatchTipVo, stdTabNotFoundType, MatchOperate.IMPORT), rowIndex, importLog, billData);
                return;
            } else if (StdTabNotFoundType.ITEM_NOTSETSTD_INSCM.getCode().equals(stdTabNotFoundType.getCode())) {
                // 项目未关联薪酬标准表，且填了薪等、薪档报错
                if (ObjectUtils.isNotEmpty(grade) || ObjectUtils.isNotEmpty(rank)) {
                    writeErrorLog(String.format(Locale.ROOT,
                        ResManager.loadKDString("该人员所属【%1$s】薪酬体系未配置薪酬标准表，无需填写薪等、薪档，只需填写金额。",
                            "DecAdjRecordHRImportHelper_60", "swc-hcdm-business"),
                        deterFile.getString("stdscm.name")), rowIndex, importLog, billData);
                    return;
                }
            }
        }

        // Maps each allowed grade id to the rank ids allowed under it. Grade matching uses the
        // keys, and rank matching uses the list of the chosen grade.
        Map<Long, List<Long>> gradeRankKeys = sMatchResult.getRangeData();
        logger.info("rowIndex:{}, isMatchGradeRank is:{}", rowIndex, isMatchGradeRank);
        Long stdTableId = sMatchResult.getStdTableVid();
        logger.info("rowIndex:{},match stdTableId:{}", rowIndex, stdTableId);
        // 未关联标准表且频度为空时报错。
        if (!(stdTableId != null && stdTableId > 0L) && ObjectUtils.isEmpty(record.get("frequency"))) {
            writeErrorLog(frequencyMustInput, rowIndex, importLog, billData);
            return;
        }

        // An item with no standard table in its stdscm always returns here. An extra message is
        // written only for a grade/rank calc type with grade or rank filled.
        if (ObjectUtils.isNotEmpty(stdTabNotFoundType) && StdTabNotFoundType.ITEM_NOTSETSTD_INSCM.getCode()
            .equals(stdTabNotFoundType.getCode())) {
            // 项目未关联薪酬标准表，调薪方式为薪等薪档且填了薪等、薪档报错
            if (adjType.equals(CalcType.GRADE_RANK.getCode())
                && (ObjectUtils.isNotEmpty(grade) || ObjectUtils.isNotEmpty(rank))) {
                writeErrorLog(String.format(Locale.ROOT,
                        ResManager.loadKDString("该人员所属【%1$s】薪酬体系是否显示薪等薪档为否，无需填写薪等、薪档，只需填写金额。",
                            "DecAdjRecordHRImportHelper_59", "swc-hcdm-business"),
                    deterFile.getString("stdscm.name")), rowIndex, importLog, billData);
            }

            return;
        }
        // 开启了薪档
        boolean isOpenRank = false;
        // Looked up by table vid and then by item. A missing entry leaves ranks treated as not in
        // use.
        Map<Long, Boolean> itemIsUseRankMap = openRankMap.get(stdTableId);

        if (MapUtils.isNotEmpty(itemIsUseRankMap) && itemIsUseRankMap.get(itemId) != null
            && itemIsUseRankMap.get(itemId).booleanValue()) {
            isOpenRank = true;
        }
        // 显示薪等薪档且调薪方式不是比例、金额时，校验薪等薪档必填
        if (isMatchGradeRank != null && isMatchGradeRank.equals("1")) {
            if ((!adjType.equals(CalcType.RATIO.getCode())) && (!adjType.equals(CalcType.AMOUNT.getCode()))) {
                // 都漏填，报错
                if (ObjectUtils.isEmpty(grade) && ObjectUtils.isEmpty(rank)) {
                    writeErrorLog(ResManager.loadKDString("请填写薪等，薪档。", "DecAdjRecordHRImportHelper_26",
                        "swc-hcdm-business"), rowIndex, importLog, billData);
                    return;
                }
                // 薪等漏填报错
                if (ObjectUtils.isEmpty(grade)) {
                    writeErrorLog(ResManager.loadKDString("请填写薪等。", "DecAdjRecordHRImportHelper_27",
                        "swc-hcdm-business"), rowIndex, importLog, billData);
                    return;
                }
                // 薪档漏填报错
                if (ObjectUtils.isEmpty(rank) && isOpenRank) {
                    writeErrorLog(ResManager.loadKDString("请填写薪档。", "DecAdjRecordHRImportHelper_28",
                        "swc-hcdm-business"), rowIndex, importLog, billData);
                    return;
                }
            }

        }

        // An empty range means nothing can be matched, so a tip naming the item is written.
        if (MapUtils.isEmpty(gradeRankKeys)) {
            ShowMatchTipVo tipVo = new ShowMatchTipVo();
            tipVo.setItemName(item.getString("name"));
            writeErrorLog(ShowMatchTipHelper.getGradeRankMatchTip(tipVo), rowIndex, importLog, billData);
            return;
        }

        // A blank grade is accepted here, for example on ratio or amount rows.
        if (ObjectUtils.isEmpty(grade)) {
            return;
        }
        // grade匹配
        Long matchedGradeId = gradeRankMatch("grade", grade.getString("name"), rankAndGradeNameMaps, gradeRankKeys, null);
        gradeBaseMap.put(rowIndex, matchedGradeId);
        if (matchedGradeId == null) {
            // The row index string serves as the union id for the range-name lookup. The returned
            // range text is quoted in the message.
            String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank, gradeRankKeys);
            logger.info(" rangeName is:{}", rangeName);
            writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName), rowIndex, importLog, billData);
            return;
        }
        if (matchedGradeId == null || ObjectUtils.isEmpty(rank)) {
            return;
        }
        // rank匹配
        Long matchedRankId = gradeRankMatch("rank", rank.getString("name"), rankAndGradeNameMaps, gradeRankKeys, matchedGradeId);
        rankBaseMap.put(rowIndex, matchedRankId);
        if (matchedRankId == null) {
            String rangeName = getStdRangeNameByRangeId(String.valueOf(rowIndex), stdTableId, isOpenRank, gradeRankKeys);
            logger.info(" rangeName is:{}", rangeName);
            writeErrorLog(MessageFormat.format(gradeOrRankNoMatch, rangeName), rowIndex, importLog, billData);
        }
    }

    /**
     * 文件粒度统一校验
     *
     * @param list
     * @param baseDataMap
     * @param importLog
     */
    public static void fileEqualValidate(List<ImportBillData> list, Map<String, Object> baseDataMap, ImportLog importLog) {
        String rowHasErrorMsg = ResManager.loadKDString(
            "本次导入数据中，该行存在其他的定调薪数据校验未通过，系统要求每次导入的同一个档案数据需同时校验通过后才可导入，请调整。",
            "DecAdjRecordHRImportHelper_48", "swc-hcdm-business");
        String noMatchFile = ResManager.loadKDString("没有匹配到有效的档案版本。", "DecAdjRecordHRImportHelper_18",
            "swc-hcdm-business");
        Map<Integer, Object> deterFileMap = (Map<Integer, Object>)baseDataMap.get("salaryadjfile.number");

        // Errors are read only under the sheet name of the first bill, for the whole list. The
        // method returns when that sheet has no errors yet.
        if (MapUtils.isEmpty(importLog.getRowErrors()) ||
            CollectionUtils.isEmpty(list) ||
            MapUtils.isEmpty(importLog.getRowErrors().get(list.get(0).getSheetName()))) {
            return;
        }

        // The set of row indexes that already carry an error in that sheet.
        Set<Integer> errorIndexSet =
            importLog.getRowErrors().get(list.get(0).getSheetName()).keySet();

        // A Long value at a row counts as no matched version below, so this map is expected to
        // hold file-version objects.
        if (MapUtils.isEmpty(deterFileMap) || CollectionUtils.isEmpty(errorIndexSet)) {
            return;
        }

        Set<Long> errorFileIds = new HashSet<>(16);

        for (ImportBillData billData : list) {
            // Cleared per bill, so the all-or-nothing rule spreads only within one bill.
            errorFileIds.clear();
            JSONObject jsonObject = billData.getData();
            JSONArray jsonRecord = jsonObject.getJSONArray("hcdm_salaryadjrecord");
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject)obj).getInteger("$excelIndex");
                Object fileObj = deterFileMap.get(rowIndex);
                if (ObjectUtils.isEmpty(fileObj) || !(fileObj instanceof DynamicObject)) {
                    writeErrorLog(noMatchFile, rowIndex, importLog, billData);
                } else {
                    if (errorIndexSet.contains(rowIndex)) {
                        // 保存校验失败的档案版本
                        errorFileIds.add(((DynamicObject)fileObj).getLong("id"));
                    }
                }
            });
            if (CollectionUtils.isEmpty(errorFileIds)) {
                continue;
            }
            jsonRecord.stream().forEach(obj -> {
                Integer rowIndex = ((JSONObject)obj).getInteger("$excelIndex");
                // Rows already in error are excluded, so each row carries its own message and not
                // a second one.
                if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex))
                    && !errorIndexSet.contains(rowIndex) // 排除已标记为错误的行
                    && errorFileIds.contains(((DynamicObject)deterFileMap.get(rowIndex)).getLong("id"))) {
                    writeErrorLog(rowHasErrorMsg, rowIndex, importLog, billData);
                }
            });
        }
    }

    /**
     * 人员信息一致性检验
     *
     * @param empnumber
     * @param adjFile
     * @param importLog
     * @param billData
     */
    public static void personDataValidate(String empnumber, JSONObject person, JSONObject record, DynamicObject adjFile,
        ImportLog importLog, ImportBillData billData, Map<Long, List<DynamicObject>> jobLevelGradeMap,
        Map<Integer, Object> jobLevelGradeBaseMap) {
        String adminorgnotequal = ResManager.loadKDString("行政组织与定调薪档案基本信息不一致，请调整。", "DecAdjRecordHRImportHelper_5",
            "swc-hcdm-business");
        String positionnotequal = ResManager.loadKDString("岗位与定调薪档案基本信息不一致，请调整。", "DecAdjRecordHRImportHelper_6",
            "swc-hcdm-business");
        String nameNotMatchFile = ResManager.loadKDString("姓名{0}与工号{1}不匹配，请确认。", "DecAdjRecordHRImportHelper_7",
            "swc-hcdm-business");
        String empNumNotMatchFile = ResManager.loadKDString("工号{0}与档案编号{1}不匹配，请确认。",
            "DecAdjRecordHRImportHelper_8", "swc-hcdm-business");
        JSONObject adminorg = person.getJSONObject("adminorg");
        JSONObject position = person.getJSONObject("position");
        Integer rowIndex = record.getInteger("$excelIndex");
        // A field is compared only when the person row supplies an id for it. Blank cells are
        // accepted.
        if (ObjectUtils.isNotEmpty(adminorg) && adminorg.containsKey("id")
            && adminorg.getLong("id").longValue() != adjFile.getLong("adminorg.id")) {
            writeErrorLog(adminorgnotequal, rowIndex, importLog, billData);
            return;
        } else if (ObjectUtils.isNotEmpty(position) && position.containsKey("id")
            && position.getLong("id").longValue() != adjFile.getLong("position.id")) {
            writeErrorLog(positionnotequal, rowIndex, importLog, billData);
            return;
        }
        String personname = person.getString("personname");
        String fileEmpNumber = adjFile.getString("employee.empnumber");
        // The head's employee number must equal the one on the resolved file version.
        if (!empnumber.equals(fileEmpNumber)) {
            // 工号不一致报错
            writeErrorLog(MessageFormat.format(empNumNotMatchFile, empnumber, adjFile.getString("number")), rowIndex, importLog,
                billData);
            return;
        }
        String filePersonName = adjFile.getString("person.name");
        // A blank name skips the name check.
        if (StringUtils.isNotBlank(personname) && !personname.equals(filePersonName)) {
            writeErrorLog(MessageFormat.format(nameNotMatchFile, personname, empnumber), rowIndex, importLog, billData);
            return;
        }

        // The file version's effective date, formatted once for the org, country and stdscm
        // messages.
        String bsed = SWCDateTimeUtils.format(adjFile.getDate("bsed"), "yyyy-MM-dd");
        JSONObject org = person.getJSONObject("org");
        if (ObjectUtils.isNotEmpty(org) && org.containsKey("id")
            && org.getLong("id").longValue() != adjFile.getLong("org.id")) {
            // 薪酬管理组织与档案基本信息的薪酬管理组织不一致
            writeErrorLog(MessageFormat.format(ResManager.loadKDString("您填写的薪酬管理组织与定调薪档案基本信息在{0}的信息不符，请确认。",
                    "DecAdjRecordHRImportHelper_29",
                    "swc-hcdm-business"), bsed),
                rowIndex, importLog, billData);
            return;
        }
        JSONObject country = person.getJSONObject("country");
        if (ObjectUtils.isNotEmpty(country) && country.containsKey("id")
            && country.getLong("id").longValue() != adjFile.getLong("country.id")) {
            writeErrorLog(MessageFormat.format(ResManager.loadKDString("您填写的薪酬管理属地与定调薪档案基本信息在{0}的信息不符，请确认。",
                    "DecAdjRecordHRImportHelper_30",
                    "swc-hcdm-business"), bsed),
                rowIndex, importLog, billData);
            return;
        }

        JSONObject stdscm = person.getJSONObject("stdscm");
        if (ObjectUtils.isNotEmpty(stdscm) && stdscm.containsKey("id")
            && stdscm.getLong("id").longValue() != adjFile.getLong("stdscm.id")) {
            writeErrorLog(
                MessageFormat.format(ResManager.loadKDString("您填写的薪酬体系与定调薪档案基本信息在{0}的信息不符，请确认。",
                    "DecAdjRecordHRImportHelper_36", "swc-hcdm-business"), bsed),
                rowIndex, importLog, billData);
            return;
        }

        //职级(任职经历中获取)
        JSONObject joblevel = person.getJSONObject("joblevel");
        Long employeeId = adjFile.getLong("employee.id");
        // The job level is resolved against the employee's active job relations at the row's
        // effective date. A match is stored for the row so the person entity can take the
        // relation's object.
        if (ObjectUtils.isNotEmpty(joblevel) && joblevel.containsKey("id")
            && jobLevelGradeMap != null) {
            DynamicObject matchObj =
                matchJobGrade("joblevel.name", joblevel.getString("name"), record, jobLevelGradeMap.get(employeeId));
            if (matchObj == null) {
                writeErrorLog(
                    ResManager.loadKDString("职级、职等与员工当前生效日期下职级职等不符，请确认。", "DecAdjRecordHRImportHelper_41",
                        "swc-hcdm-business"),
                    rowIndex, importLog, billData);
                return;
            } else {
                // 记录任职经历获取的职级
                HashMap<String, Object> valueMap =
                    (HashMap<String, Object>)jobLevelGradeBaseMap.computeIfAbsent(rowIndex, value -> new HashMap<>(16));
                valueMap.put("joblevel", matchObj.get("joblevel"));
            }
        }
        //职等(任职经历中获取)
        JSONObject jobgrade = person.getJSONObject("jobgrade");
        if (ObjectUtils.isNotEmpty(jobgrade) && jobgrade.containsKey("id")
            && jobLevelGradeMap != null) {
            DynamicObject matchObj =
                matchJobGrade("jobgrade.name", jobgrade.getString("name"), record, jobLevelGradeMap.get(employeeId));
            if (matchObj == null) {
                writeErrorLog(
                    ResManager.loadKDString("职级、职等与员工当前生效日期下职级职等不符，请确认。", "DecAdjRecordHRImportHelper_41",
                        "swc-hcdm-business"),
                    rowIndex, importLog, billData);
                return;
            } else {
                // 记录任职经历获取的职等
                HashMap<String, Object> valueMap =
                    (HashMap<String, Object>)jobLevelGradeBaseMap.computeIfAbsent(rowIndex, value -> new HashMap<>(16));
                valueMap.put("jobgrade", matchObj.get("jobgrade"));
            }
        }
    }

    /**
     * 根据生效日期匹配工号对应的当前生效日期下的员工任职信息里的职级和职等
     * @param property
     * @param name
     * @param record
     * @param list
     * @return
     */
    private static DynamicObject matchJobGrade(String property, String name, JSONObject record,
        List<DynamicObject> list) {
        if (CollectionUtils.isEmpty(list) || StringUtils.isBlank(name)) {
            return null;
        }
        Object bsedObj = record.get("bsed");
        if (bsedObj != null && !(bsedObj instanceof Date)) {
            return null;
        }
        Date bsed = (Date)bsedObj;
        // 根据生效日期找到对应的职级职等
        return list.stream()
            .filter(obj -> SWCDateTimeUtils.isCover(bsed, obj.getDate("startdate"), obj.getDate("enddate"))
                && obj.getString(property).equals(name))
            .findFirst().orElse(null);
    }

    /**
     * 定薪档案信息校验
     *
     * @param baseFileMap
     */
    public static void adjBillNoValidate(ImportLog importLog, Map<String, List<DynamicObject>> noPerAdjFileForEmpMap,
        Map<String, List<DynamicObject>> perAdjFileForEmpMap, Map<String, List<DynamicObject>> noperFileMap,
        Map<String, List<DynamicObject>> perFileMap, Map<Integer, Object> baseFileMap, ImportBillData billData, String empnumber,
        JSONObject recObj) {
        String noFilePerMsg = ResManager.loadKDString("无档案编号{0}的操作权限。", "DecAdjRecordHRImportHelper_1",
            "swc-hcdm-business");
        String suitFileMsg =
            ResManager.loadKDString("只有已审核、已失效的定调薪档案才支持导入定调薪数据。", "DecAdjRecordHRImportHelper_44",
                "swc-hcdm-business");
        String findMuliFile = ResManager.loadKDString("系统为您找到多个定调薪档案，请填写档案编号。",
            "DecAdjRecordHRImportHelper_4", "swc-hcdm-business");
        String notMatch = ResManager.loadKDString("工号{0}与档案编号{1}不匹配。", "DecAdjRecordHRImportHelper_23",
            "swc-hcdm-business");
        DynamicObject fileFromNum = null;
        Integer rowIndex = recObj.getInteger("$excelIndex");
        if (ObjectUtils.isNotEmpty(recObj.get("salaryadjfile"))) {
            JSONObject jsfile = recObj.getJSONObject("salaryadjfile");
            // A file cell without a resolved id ends the check with no message and no entry, so
            // the row goes no further.
            if (!jsfile.containsKey("id")) {
                return;
            }
            String fileNumber = jsfile.getString("number");
            // 根据档案编号查档案
            List<DynamicObject> perFileList = perFileMap.get(fileNumber);
            List<DynamicObject> noperFileList = noperFileMap.get(fileNumber);
            // A file that exists without the permission filter but not with it is reported as a
            // permission error.
            if (CollectionUtils.isNotEmpty(noperFileList) && CollectionUtils.isEmpty(perFileList)) {
                // noperFileList有，perFileList没有，说明无权限
                writeErrorLog(MessageFormat.format(noFilePerMsg, fileNumber), rowIndex, importLog, billData);
                return;
            }
            if (CollectionUtils.isEmpty(perFileList)) {
                writeErrorLog(ResManager.loadKDString("未找到可用档案，请填写档案编号。", "DecAdjRecordHRImportHelper_31", "swc-hcdm-business"), rowIndex, importLog, billData);
                return;
            }
            // Keeps only files whose status and datastatus are in the allowed sets. The first
            // survivor becomes the row's candidate.
            List<DynamicObject> matchedFiles = matchFileWithStatus(perFileList);
            if (CollectionUtils.isEmpty(matchedFiles)) {
                // 无有效档案
                writeErrorLog(suitFileMsg, rowIndex, importLog, billData);
                return;
            }
            // 取第一个
            fileFromNum = matchedFiles.get(0);
        }

        // 根据工号查档案
        List<DynamicObject> noperList = noPerAdjFileForEmpMap.get(empnumber);
        List<DynamicObject> perList = perAdjFileForEmpMap.get(empnumber);
        if (CollectionUtils.isNotEmpty(noperList) && CollectionUtils.isEmpty(perList)) {
            // noperList有，perList没有，说明无权限
            writeErrorLog(MessageFormat.format(noFilePerMsg, empnumber), rowIndex, importLog, billData);
            return;
        }
        if (CollectionUtils.isEmpty(perList)) {
            writeErrorLog(ResManager.loadKDString("未找到可用档案，请填写档案编号。", "DecAdjRecordHRImportHelper_31", "swc-hcdm-business"), rowIndex, importLog, billData);
            return;
        }
        List<DynamicObject> matchedFiles = matchFileWithStatus(perList);
        if (CollectionUtils.isEmpty(matchedFiles)) {
            // 无有效档案
            writeErrorLog(ResManager.loadKDString("未找到可用档案，只有已审核、已失效的定调薪档案才支持导入定调薪数据。", "DecAdjRecordHRImportHelper_43", "swc-hcdm-business"), rowIndex, importLog, billData);
            return;
        }

        // With no number given, matches spread over more than one distinct file number are
        // ambiguous. Several records of one number are accepted.
        if (ObjectUtils.isEmpty(recObj.get("salaryadjfile"))) {
            Map<String, List<DynamicObject>> groupMap =
                matchedFiles.stream().collect(Collectors.groupingBy(obj -> obj.getString("number")));
            if (groupMap.size() > 1) {
                // 有多个档案
                writeErrorLog(findMuliFile, rowIndex, importLog, billData);
                return;
            }
        }
        // 获取有效的Bo
        if (fileFromNum != null) {
            // Both sets come from the employee's matches. The file found by number must appear in
            // them by number and by employee number.
            Set<String> numberSet = matchedFiles.stream().map(obj -> obj.getString("number")).collect(Collectors.toSet());
            Set<String> empnumberSet =
                matchedFiles.stream().map(obj -> obj.getString("employee.empnumber")).collect(Collectors.toSet());
            String fileNumFromNum = fileFromNum.getString("number");
            // 用户填写的档案编号不在编号列表里
            if (!numberSet.contains(fileNumFromNum)) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }
            // 用户填写的档案编号关联的工号不在工号列表里
            if (!empnumberSet.contains(fileFromNum.getString("employee.empnumber"))) {
                writeErrorLog(MessageFormat.format(notMatch, empnumber, fileNumFromNum), rowIndex, importLog, billData);
                return;
            }
        } else {
            // 未填档案编号时取工号匹配到的第一个档案
            fileFromNum = matchedFiles.get(0);
        }
        // The boid is stored, not the version id. Version matching later turns it into a version
        // object.
        baseFileMap.put(rowIndex, fileFromNum.getLong("boid"));
    }

    /**
     * 给entity字段填值
     *
     * @param baseDataMap
     * @param importBillData
     */
    public static void packBaseDataForDynamicObject(Map<String, Object> baseDataMap,
        List<ImportBillData> importBillData, Object[] objects, Map<Integer, Object> deterFileMap,
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        if (MapUtils.isEmpty(deterFileMap)) {
            logger.info(" packBaseDataForDynamicObject deterFileMap is empty~~ ");
            throw new KDBizException("DecAdjRecordHRImportPlugin.packBaseDataForDynamicObject deterFileMap is empty ~~");
        }
        Map<Integer, Object> gradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("grade.name"))) {
            gradeBaseMap = (Map<Integer, Object>)SerializationUtils.deSerializeFromBase64((String)baseDataMap.get("grade.name"));
        }
        // Replaces the Long ids in the map with grade objects in place, so supplyDecAdjRecord can
        // set them directly.
        getGradeOrRankObjs("grade", gradeBaseMap);

        Map<Integer, Object> rankBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("rank.name"))) {
            rankBaseMap = (Map<Integer, Object>)SerializationUtils.deSerializeFromBase64((String)baseDataMap.get("rank.name"));
        }

        Map<Integer, Object> stdScmvBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("stdscm.name"))) {
            stdScmvBaseMap = (Map<Integer, Object>)SerializationUtils.deSerializeFromBase64((String)baseDataMap.get("stdscm.name"));
        }
        getGradeOrRankObjs("rank", rankBaseMap);

        Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs = null;
        if (resultMap != null) {
            tableAndCoeffObjs = getStdTableAndCoeff(resultMap);
        }

        Map<Integer, Object> jobLevelGradeBaseMap = null;
        if (ObjectUtils.isNotEmpty(baseDataMap.get("joblevel.grade.name"))) {
            // This map is used as it is, without deserializing, because validateAfterDeterFile
            // leaves it as a live map.
            jobLevelGradeBaseMap = (Map<Integer, Object>)baseDataMap.get("joblevel.grade.name");
        }

        SWCDataServiceHelper adjRelPersonService = new SWCDataServiceHelper("hcdm_decadjrelperson");
        // Map an entry id to its sheet row for person rows and record rows. They bridge the JSON
        // import data and the entity objects in objects.
        Map<Long, Integer> perRowIndexMap = new HashMap<>(16);
        Map<Long, Integer> recRowIndexMap = new HashMap<>(16);

        logger.info("packBaseDataForDynamicObject perRowIndexMap size:{},recRowIndexMap size:{}",
            perRowIndexMap.size(), recRowIndexMap.size());
        for (ImportBillData billData : importBillData) {
            JSONArray jsonPerson = billData.getData().getJSONArray("hcdm_decadjrelperson");
            // 映射关联关系，用分录行的id找导入的行号
            if (jsonPerson != null) {
                jsonPerson.stream().forEach(per -> {
                    JSONObject person = (JSONObject)per;
                    perRowIndexMap.put(person.getLong("id"), person.getInteger("$excelIndex"));
                });
            }
            JSONArray jsonRecord = billData.getData().getJSONArray("hcdm_salaryadjrecord");
            jsonRecord.stream().forEach(rec -> {
                JSONObject record = (JSONObject)rec;
                recRowIndexMap.put(record.getLong("id"), record.getInteger("$excelIndex"));
            });
        }
        // 行号到定调薪人员的映射
        Map<Integer, DynamicObject> indexToPersonMap = new HashMap<>(16);
        // Each element is a HashMap that holds entry collections under their entity names.
        for (Object obj : objects) {
            if (!ObjectUtils.isEmpty(((HashMap<String, Object>)obj).get("hcdm_decadjrelperson"))) {
                DynamicObjectCollection personCollection =
                    (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");

                // A person entry whose id has no row mapping is keyed under null. Collisions keep
                // the later entry.
                indexToPersonMap.putAll(
                    personCollection.stream().collect(Collectors.toMap(key -> perRowIndexMap.get(key.getLong("id")),
                        Function.identity(), (o1, o2) -> o2)));
            }
        }

        // The default currency drives amount rounding. A null result skips rounding and currency
        // filling.
        DynamicObject defaultCurrency = queryRMBcurrency();

        MainEntityType adjPersonEntity = MetadataServiceHelper.getDataEntityType("hcdm_decadjrelperson");
        Map<Long, String> contrastIdToRecordMap = getContrastIdToRecord();
        int personIdIndex = 0;
        // 生成定调薪人员id
        long[] personIds = ORM.create().genLongIds("hcdm_decadjrelperson", recRowIndexMap.size());
        SWCDataServiceHelper adjFileService = new SWCDataServiceHelper("hcdm_adjfileinfo");
        for (Object obj : objects) {
            DynamicObjectCollection personCollection = null;
            if (ObjectUtils.isEmpty(((HashMap<String, Object>)obj).get("hcdm_decadjrelperson"))) {
                personCollection = new DynamicObjectCollection();
                ((HashMap<String, Object>)obj).put("hcdm_decadjrelperson", personCollection);
            } else {
                personCollection = (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");
            }

            DynamicObjectCollection recordCollection =
                (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_salaryadjrecord");
            for (DynamicObject record : recordCollection) {
                Integer rowIndex = recRowIndexMap.get(record.getLong("id"));
                if (ObjectUtils.isEmpty(deterFileMap.get(rowIndex))) {
                    continue;
                }
                // 行号找到人员
                DynamicObject perObj = indexToPersonMap.get(rowIndex);

                if (perObj == null) {
                    // Stops with an error instead of reading past the reserved ids.
                    if (personIds == null || personIds.length < personIdIndex + 1) {
                        throw new KDBizException(
                            "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject new person index out of bound ~~~ ");
                    }
                    perObj = adjRelPersonService.generateEmptyDynamicObject();
                    perObj.set("id", personIds[personIdIndex++]);
                    // New person rows are added to this object's person collection, which is where
                    // recordVersionSlice looks them up by id.
                    personCollection.add(perObj);
                }

                Object fileObj = deterFileMap.get(rowIndex);
                if (ObjectUtils.isEmpty(fileObj)) {
                    throw new KDBizException(
                        "DecAdjRecordHRImportHelper.packBaseDataForDynamicObject fileObj is null ~~~ ");
                }
                DynamicObject adjFile = (DynamicObject)fileObj;

                SalaryStdMatchResultNew stdMachResult = null;
                if (MapUtils.isNotEmpty(resultMap) && ObjectUtils.isNotEmpty(resultMap.get(adjFile.getLong("id")))) {
                    // The match result is found by the file version id and then by the record's
                    // item id. It stays null when either is absent.
                    stdMachResult = resultMap.get(adjFile.getLong("id")).get(record.getLong("standarditem.id"));
                }
                // 定调薪记录关联定调薪人员
                record.set("relpersonid", perObj.getLong("id"));

                // 给定调薪记录填值
                supplyDecAdjRecord(deterFileMap, gradeBaseMap, rankBaseMap, tableAndCoeffObjs, record, rowIndex,
                    stdMachResult, defaultCurrency, adjFileService);
                // 给定调薪人员填值
                supplyDecadjrelperson(rowIndex, record, perObj, adjFile, stdMachResult, jobLevelGradeBaseMap,
                    adjPersonEntity, contrastIdToRecordMap, stdScmvBaseMap);

            }
        }
    }

    /**
     * 给定调薪记录填值
     *
     * @param deterFileMap
     * @param gradeBaseMap
     * @param rankBaseMap
     * @param tableAndCoeffObjs
     * @param record
     * @param rowIndex
     * @param stdMachResult
     */
    private static void supplyDecAdjRecord(Map<Integer, Object> deterFileMap, Map<Integer, Object> gradeBaseMap,
        Map<Integer, Object> rankBaseMap, Map<String, Map<Long, DynamicObject>> tableAndCoeffObjs,
        DynamicObject record, Integer rowIndex, SalaryStdMatchResultNew stdMachResult, DynamicObject defaultCurrency,
            SWCDataServiceHelper adjFileService) {
        // 定调薪记录填数据来源
        record.set("datasource", EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
        // 定调薪记录关联档案
        if (ObjectUtils.isNotEmpty(deterFileMap.get(rowIndex))) {
            // salaryadjfile gets a new empty object that carries only the boid as its id, while
            // salaryadjfilevid takes the version object itself.
            DynamicObject adjFile = (DynamicObject)deterFileMap.get(rowIndex);
            DynamicObject adjFileBo = adjFileService.generateEmptyDynamicObject();
            adjFileBo.set("id", adjFile.getLong("boid"));
            // 定调薪记录填定薪档案基础id
            record.set("salaryadjfile", adjFileBo);
            record.set("salaryadjfilevid", adjFile);
        }
        // 填薪等薪档
        if (MapUtils.isNotEmpty(gradeBaseMap) && ObjectUtils.isNotEmpty(gradeBaseMap.get(rowIndex))) {
            // Grade and rank values are objects here, because getGradeOrRankObjs has already
            // replaced the ids.
            record.set("grade", gradeBaseMap.get(rowIndex));
        }
        if (MapUtils.isNotEmpty(rankBaseMap) && ObjectUtils.isNotEmpty(rankBaseMap.get(rowIndex))) {
            record.set("rank", rankBaseMap.get(rowIndex));
        }

        // 填薪等薪档范围数据
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getRangeData())) {
            // The range is stored as JSON text in salargrel, for example {101:[201,202]} for grade
            // 101 with ranks 201 and 202.
            String jsonRangeData = JSON.toJSONString(stdMachResult.getRangeData());
            logger.info("salargrel rangeResultData is:{}", jsonRangeData);
            record.set("salargrel", jsonRangeData);
        }
        // 填币别 精度
        if (ObjectUtils.isNotEmpty(defaultCurrency)) {
            // Amounts are rounded to the currency's precision with HALF_UP. For example, precision
            // 2 turns 1234.565 into 1234.57.
            int amtPrecision = defaultCurrency != null ? defaultCurrency.getInt("amtprecision") : 2;
            logger.info("amtPrecision is [{}]", amtPrecision);
            BigDecimal amount = record.getBigDecimal("amount");
            logger.info("amount is {}", amount);
            record.set("amount", amount.setScale(amtPrecision, RoundingMode.HALF_UP));
            record.set("currency", defaultCurrency);
        }
        // Both fields are cleared first, so they end up holding only the versions named by the
        // match result and never imported values.
        record.set("salarystd", null);
        record.set("coefficient", null);
        if (tableAndCoeffObjs != null && stdMachResult != null) {
            // 取匹配的标准表和系数表的版本
            Map<Long, DynamicObject> stdTableDynMap = tableAndCoeffObjs.get("stdTableVid");
            Map<Long, DynamicObject> coefficientMap = tableAndCoeffObjs.get("coefficientVid");
            if (MapUtils.isNotEmpty(stdTableDynMap) && stdMachResult.getStdTableVid() != null
                && stdMachResult.getStdTableVid() > 0L) {
                DynamicObject stdTable = stdTableDynMap.get(stdMachResult.getStdTableVid());
                record.set("salarystd", stdTable);
                if (ObjectUtils.isEmpty(record.get("frequency"))) {
                    // A blank frequency is taken from the matched standard table.
                    record.set("frequency", stdTable.get("frequency"));
                }
            }
            if (MapUtils.isNotEmpty(coefficientMap) && stdMachResult.getCoefficientVid() != null
                && stdMachResult.getCoefficientVid() > 0L) {
                record.set("coefficient", coefficientMap.get(stdMachResult.getCoefficientVid()));
            }
        }

        // A blank needpush defaults to "1".
        if (StringUtils.isBlank(record.getString("needpush"))) {
            record.set("needpush", "1");
        }

        // An actual amount of zero, such as 0.00, is stored as null. Any non-zero value is kept.
        if (ObjectUtils.isNotEmpty(record.get("actualamount")) && record.getBigDecimal("actualamount")
            .compareTo(BigDecimal.ZERO) == 0) {
            record.set("actualamount", null);
        }
    }

    /**
     * 校验完之后调用这个接口进行记录切割和入库
     *
     * @param salaryadjrsnToType
     */
    public static void recordVersionSlice(Map<Long, String> salaryadjrsnToType, Object[] objects) {

        // Groups the filled records by file boid and builds one DecAdjSalaryEntity per file,
        // pairing each record with its person. It saves all of them in one new transaction, and
        // any failure rolls that transaction back.
        AdjFileApplicationService adjFileApplicationService =
            DomainFactory.getInstance(AdjFileApplicationService.class);

        List<DecAdjSalaryEntity> decSalaryEntityList = new ArrayList<>(objects.length);
        Map<Long, DynamicObject> idToPersonMap = new HashMap<>(objects.length);
        List<DynamicObject> recordList = new ArrayList<>(objects.length);
        for (Object obj : objects) {
            DynamicObjectCollection personCollection =
                (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_decadjrelperson");
            // Persons from all objects are indexed by id, so each record can find its person
            // through relpersonid.
            idToPersonMap.putAll(
                personCollection.stream().collect(Collectors.toMap(key -> key.getLong("id"), Function.identity(),
                    (o1, o2) -> o2)));

            DynamicObjectCollection recordCollection =
                (DynamicObjectCollection)((HashMap<String, Object>)obj).get("hcdm_salaryadjrecord");
            recordList.addAll(recordCollection.stream().collect(Collectors.toList()));
        }
        // Records are grouped by salaryadjfile.id, which holds the boid. Records without a file
        // are left out.
        Map<Long, List<DynamicObject>> fileIdToRecords =
            recordList.stream().filter(rec -> ObjectUtils.isNotEmpty(rec.get("salaryadjfile")))
                .collect(Collectors.groupingBy(record -> record.getLong("salaryadjfile.id")));
        for (Map.Entry<Long, List<DynamicObject>> fileIdToRecord : fileIdToRecords.entrySet()) {
            List<DynamicObject> subrRecordList = fileIdToRecord.getValue();

            // The header takes reason type and file version from the first record of the group.
            // The one-reason-per-file check in validateAfterDeterFile keeps the rest of the group
            // consistent with it.
            DecAdjSalaryEntity decAdjSalaryEntity = new DecAdjSalaryEntity();
            // 初始化定调薪记录
            initDecAdjSalaryEntity(subrRecordList.get(0), salaryadjrsnToType, decAdjSalaryEntity);

            List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities = new ArrayList<>(subrRecordList.size());

            setPersonRecordEntity(idToPersonMap, subrRecordList, salaryAdjRecordRelPersonDynEntities);
            decAdjSalaryEntity.setSalaryAdjRecordRelPersonDynEntities(salaryAdjRecordRelPersonDynEntities);
            decSalaryEntityList.add(decAdjSalaryEntity);
        }

        // A new transaction keeps this save apart from the caller's. The event opened here is
        // ended in finally, whether the save succeeds or fails.
        TXHandle txHandle = TX.requiresNew();
        String event = adjFileApplicationService.beginEvent(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
        try {
            if (CollectionUtils.isNotEmpty(decSalaryEntityList)) {
                Map<String, String> decResultMap = adjFileApplicationService.saveTimeVersionForBill(decSalaryEntityList,
                    new DecAdjSalaryEvent(event));
                // A non-empty result map signals failure and is rethrown through the catch below,
                // which marks the rollback.
                if (MapUtils.isNotEmpty(decResultMap)) {
                    logger.info(" DecAdjRecordHRImportHelper.recordVersionSlice decResultMap is error:{}",
                        JSON.toJSONString(decResultMap));
                    throw new KDBizException(ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！",
                        "DecAdjRecordHRImportHelper_21", "swc-hcdm-business"));
                }
            }
        } catch (Exception ex) {
            logger.error("DecAdjRecordHRImportHelper.recordVersionSlice error:", ex);
            txHandle.markRollback();
            throw new KDBizException(ex,
                new ErrorCode("", ResManager.loadKDString("定调薪记录版本切割异常,详细请看日志！", "DecAdjRecordHRImportHelper_21",
                    "swc-hcdm-business")));
        } finally {
            txHandle.close();
            adjFileApplicationService.endEvent(Lists.newArrayList(event));
        }

    }

    /**
     * Wraps each record with the person its relpersonid points to, in the order of the records.
     */
    private static void setPersonRecordEntity(Map<Long, DynamicObject> idToPersonMap, List<DynamicObject> recordList,
        List<SalaryAdjRecordRelPersonDynEntity> salaryAdjRecordRelPersonDynEntities) {
        for (DynamicObject record : recordList) {
            SalaryAdjRecordRelPersonDynEntity sarPerRecord = new SalaryAdjRecordRelPersonDynEntity();
            sarPerRecord.setRelpersonDyn(idToPersonMap.get(record.getLong("relpersonid")));
            sarPerRecord.setSalaryAdjRecord(record);
            salaryAdjRecordRelPersonDynEntities.add(sarPerRecord);
        }
    }

    /**
     * 初始化定调薪记录
     *
     * @param salaryadjrsnToType
     * @param decAdjSalaryEntity
     */
    private static void initDecAdjSalaryEntity(DynamicObject record, Map<Long, String> salaryadjrsnToType,
        DecAdjSalaryEntity decAdjSalaryEntity) {
        // The reason's attribution type from the map becomes the bill type through
        // AdjAttributionType.getByCode.
        Long salaryadjrsnId = record.getLong("salaryadjrsn.id");
        logger.info(" salaryadjrsnId is :{}", salaryadjrsnId);
        String attributionType = salaryadjrsnToType.get(salaryadjrsnId);
        decAdjSalaryEntity.setSalaryadjfileId(record.getLong("salaryadjfile.id"));
        decAdjSalaryEntity.setSalaryAdjFileVId(record.getLong("salaryadjfilevid.id"));
        decAdjSalaryEntity.setBillType(AdjAttributionType.getByCode(attributionType));
        // The business id is the current time in milliseconds, so entities built within the same
        // millisecond get the same value.
        decAdjSalaryEntity.setBussinessId(System.currentTimeMillis());
        decAdjSalaryEntity.setDatasource(EventTypeEnum.SALARYADJRECORD_IMPORT.getCode());
    }

    /**
     * With neither numbers nor employee ids it returns an empty array and makes no query.
     * Otherwise every filter is ANDed: number in the set, employee in the set, permission filters,
     * and enable equal to "1".
     */
    public static DynamicObject[] getAdjFileList(Set<String> adjFileNum, Set<Long> employeeIds, QFilter[] adjFilePermFilter) {
        if (CollectionUtils.isEmpty(adjFileNum) && CollectionUtils.isEmpty(employeeIds)) {
            return new DynamicObject[0];
        }
        QFilter[] allFilter = new QFilter[0];

        if (CollectionUtils.isNotEmpty(adjFileNum)) {
            allFilter = ArrayUtils.addAll(allFilter, new QFilter[] {new QFilter("number", "in", adjFileNum)});
        }
        if (CollectionUtils.isNotEmpty(employeeIds)) {
            allFilter =
                ArrayUtils.addAll(allFilter, new QFilter[] {new QFilter("employee.id", "in", employeeIds)});
        }
        if (ArrayUtils.isNotEmpty(adjFilePermFilter)) {
            logger.info("import adjFileNumber permissionFilter:{}", JSON.toJSONString(adjFilePermFilter));
            allFilter = ArrayUtils.addAll(allFilter, adjFilePermFilter);
        }
        allFilter = ArrayUtils.addAll(allFilter, new QFilter[] {new QFilter("enable", "=", "1")});
        logger.info("import adjFileNumber allFilter:{}", JSON.toJSONString(allFilter));
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        return swcDataServiceHelper.query(adjfileInfoProp, allFilter);
    }

    /**
     * 根据行号到档案id的映射查询档案，返回行号到档案的映射
     *
     * @param rowIndexToFileIdMap
     */
    public static Map<Integer, Object> queryAdjFileByIds(Map<Integer, Object> rowIndexToFileIdMap) {
        // Converts a map of row to version id back into a map of row to version object, using a
        // wider field list. Values that are not Long, and ids the query does not return, are left
        // out of the result.
        Map<Integer, Object> fileMap = new HashMap<>(rowIndexToFileIdMap.size());
        Set<Long> ids = rowIndexToFileIdMap.values().stream()
            .filter(obj -> ObjectUtils.isNotEmpty(obj) && obj instanceof Long).map(obj -> (Long)obj)
            .collect(Collectors.toSet());
        String selectProp =
            "id,boid,person,person.name,employee,employee.empnumber,country,org,empgroup,empposorgrel,empposorgrel.adminorg,depemp,assoadminorg,salaystructure";
        SWCDataServiceHelper swcDataServiceHelper = new SWCDataServiceHelper("hcdm_adjfileinfo");
        DynamicObject[] dys = swcDataServiceHelper.query(selectProp, new QFilter[] {new QFilter("id", "in", ids)});
        Map<Long, List<DynamicObject>> dysMap = Arrays.stream(dys).collect(Collectors.groupingBy(obj -> obj.getLong("id")));
        for (Map.Entry<Integer, Object> subMap : rowIndexToFileIdMap.entrySet()) {
            Object value = subMap.getValue();
            if (value instanceof Long) {
                List<DynamicObject> sameIdFiles = dysMap.get(value);
                if (sameIdFiles != null) {
                    fileMap.put(subMap.getKey(), sameIdFiles.get(0));
                }
            }
        }
        return fileMap;
    }

    /**
     * 根据档案状态和档案数据状态筛选
     *
     * @param fileList
     */
    private static List<DynamicObject> matchFileWithStatus(List<DynamicObject> fileList) {
        // Tests each value as a substring of the allowed lists. A single status code C or D and a
        // datastatus of 0, 1 or 2 pass.
        List<DynamicObject> matchedFiles = new ArrayList<>(10);
        if (CollectionUtils.isNotEmpty(fileList)) {
            matchedFiles.addAll(fileList.stream()
                .filter(file -> "C,D".contains(file.getString("status"))
                    && "0,1,2".contains(file.getString("datastatus")))
                .collect(Collectors.toList()));
        }
        return matchedFiles;

    }

    /**
     * A null log is ignored, so the validation methods can run without one. The message goes under
     * the bill's sheet and its start and end rows.
     */
    public static void writeErrorLog(String errorMsg, Integer rowIndex, ImportLog importLog, ImportBillData billData) {
        if (importLog != null) {
            importLog.writeRowLog(billData.getSheetName(), billData.getStartIndex(), billData.getEndIndex(), rowIndex,
                errorMsg);
        }
    }

    /**
     * 根据标准匹配结果中的薪等薪档范围查询薪等、薪档名称
     *
     * @param resultMap
     * @return
     */
    private static Map<String, Map<Long, String>> getGradeAndRankById(Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        Map<String, Map<Long, String>> gradeAndRankMap = new HashMap<>(16);
        if (MapUtils.isEmpty(resultMap)) {
            return gradeAndRankMap;
        }
        Set<Long> gradeIdset = new HashSet<>(16);
        Set<Long> rankIdset = new HashSet<>(16);
        for (Map.Entry<Long, Map<Long, SalaryStdMatchResultNew>> subMap : resultMap.entrySet()) {
            Map<Long, SalaryStdMatchResultNew> itemResultMap = subMap.getValue();
            for (Map.Entry<Long, SalaryStdMatchResultNew> ssubMap : itemResultMap.entrySet()) {
                Map<Long, List<Long>> rangeData = ssubMap.getValue().getRangeData();
                if (MapUtils.isNotEmpty(rangeData)) {
                    gradeIdset.addAll(rangeData.keySet());
                    if (CollectionUtils.isNotEmpty(rangeData.values())) {
                        rangeData.values().forEach(subList -> {
                            if (CollectionUtils.isNotEmpty(subList)) {
                                rankIdset.addAll(subList.stream().collect(Collectors.toSet()));
                            }
                        });
                    }
                }
            }
        }
        if (CollectionUtils.isNotEmpty(gradeIdset)) {
            DynamicObject[] gradDys = queryGrade(gradeIdset);
            // id重复时取第一个
            Map<Long, String> gradIdToNameMap = Arrays.stream(gradDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"),
                    (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(gradIdToNameMap)) {
                gradeAndRankMap.put("grade", gradIdToNameMap);
            }
        }
        if (CollectionUtils.isNotEmpty(rankIdset)) {
            DynamicObject[] rankDys = queryRank(rankIdset);
            Map<Long, String> rankIdToNameMap = Arrays.stream(rankDys).filter(obj -> ObjectUtils.isNotEmpty(obj))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getString("name"),
                    (dy1, dy2) -> dy1));
            if (MapUtils.isNotEmpty(rankIdToNameMap)) {
                gradeAndRankMap.put("rank", rankIdToNameMap);
            }
        }

        return gradeAndRankMap;

    }

    /**
     * 在薪等和薪档信息中查询和excel导入的薪等和薪档值相等返回薪等和薪档id
     *
     * @param type
     * @param excelValue
     * @param rankAndGradeMaps
     * @return
     */
    private static Long gradeRankMatch(String type, String excelValue,
        Map<String, Map<Long, String>> rankAndGradeMaps, Map<Long, List<Long>> gradeRankKeys, Long gradeId) {
        Long matchId = null;
        if (org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps)
            || org.apache.commons.collections.MapUtils.isEmpty(rankAndGradeMaps.get(type))
            || StringUtils.isBlank(excelValue)) {
            return matchId;
        }
        // 薪等匹配
        if ("grade".equals(type)) {
            // 无薪等薪档范围
            if (org.apache.commons.collections.MapUtils.isEmpty(gradeRankKeys)
                || org.apache.commons.collections.CollectionUtils.isEmpty(gradeRankKeys.keySet())) {
                return matchId;
            }
            Map<Long, String> gradeMap = rankAndGradeMaps.get(type);
            Set<Long> gradIds = gradeRankKeys.keySet();
            for (Map.Entry<Long, String> subMpa : gradeMap.entrySet()) {
                if (excelValue.equals(subMpa.getValue()) && gradIds
                    .contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }
            }
        }

        // 薪档匹配
        if ("rank".equals(type) && org.apache.commons.collections.MapUtils.isNotEmpty(gradeRankKeys)
            && org.apache.commons.collections.CollectionUtils.isNotEmpty(gradeRankKeys.values())) {
            Map<Long, String> rankMap = rankAndGradeMaps.get(type);

            // gradeId comes from a successful grade match, so it is one of this map's keys.
            List<Long> rankIds = gradeRankKeys.get(gradeId);
            for (Map.Entry<Long, String> subMpa : rankMap.entrySet()) {
                if (excelValue.equals(subMpa.getValue()) && rankIds
                    .contains(subMpa.getKey())) {
                    matchId = subMpa.getKey();
                }
            }
        }
        return matchId;

    }


    /**
     * 获取当前薪等薪档范围名称
     *
     * @param rowIndex
     * @param stdTableId
     * @param useRank
     * @param rangeData
     * @return
     */
    public static String getStdRangeNameByRangeId(String rowIndex, Long stdTableId, boolean useRank,
        Map<Long, List<Long>> rangeData) {
        // Sends a single-item batch to the range-name service and reads the answer back by the
        // same union id. If the service returns nothing, the initial blank value is returned.
        String rangeName = "";
        StdRangeNameFormatParam param = new StdRangeNameFormatParam();

        param.setUnionId(rowIndex);
        param.setRangeData(rangeData);
        param.setStdTableId(stdTableId);
        param.setUseRank(useRank);
        List<StdRangeNameFormatParam> params = new ArrayList<>(10);
        params.add(param);
        SalaryStdApplicationService service =
            DomainFactory.getInstance(SalaryStdApplicationService.class);
        Map<String, String> rowIndexRangeNameMap = service.getStdRangeNameByRangeId(params);
        if (MapUtils.isNotEmpty(rowIndexRangeNameMap)) {
            rangeName = rowIndexRangeNameMap.get(rowIndex);
            logger.info("amountStdRangeName = {}", rangeName);
        }
        logger.info(" final amountStdRangeName = {}", rangeName);
        return rangeName;
    }

    /**
     * 给定调薪人员填值
     *
     * @param rowIndex
     * @param record
     * @param personObj
     * @param adjFile
     * @param stdMachResult
     */
    public static void supplyDecadjrelperson(Integer rowIndex, DynamicObject record, DynamicObject personObj,
        DynamicObject adjFile, SalaryStdMatchResultNew stdMachResult, Map<Integer, Object> jobLevelGradeBaseMap,
        MainEntityType adjPersonEntity, Map<Long, String> contrastIdToRecordMap, Map<Integer, Object> stdScmvBaseMap) {
        // Fills blank person fields from the file version. empnumber is always overwritten. stdscm
        // comes from the per-row map, with the match result's vid as a fallback. The job level and
        // grade from job relations replace imported ones, and person property values are added
        // only when grade or rank is set.
        if (StringUtils.isBlank(personObj.getString("personname"))) {
            personObj.set("personname", adjFile.get("person.name"));
        }
        personObj.set("empnumber", adjFile.get("employee.empnumber"));
        if (ObjectUtils.isEmpty(personObj.get("country"))) {
            personObj.set("country", adjFile.get("country"));
        }
        if (ObjectUtils.isEmpty(personObj.get("org"))) {
            personObj.set("org", adjFile.get("org"));
        }
        if (ObjectUtils.isEmpty(personObj.get("empgroup"))) {
            personObj.set("empgroup", adjFile.get("empgroup"));
        }
        if (ObjectUtils.isEmpty(personObj.get("adminorg"))) {
            personObj.set("adminorg", adjFile.get("empposorgrel.adminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("depemp"))) {
            personObj.set("depemp", adjFile.get("depemp"));
        }
        if (ObjectUtils.isEmpty(personObj.get("assoadminorg"))) {
            personObj.set("assoadminorg", adjFile.get("assoadminorg"));
        }
        if (ObjectUtils.isEmpty(personObj.get("salaystructure"))) {
            personObj.set("salaystructure", adjFile.get("salaystructure"));
        }

        Object stdScmvId = stdScmvBaseMap.get(rowIndex);
        // Overwritten from the per-row stdscm map. A row without an entry there falls back to the
        // match result below.
        personObj.set("stdscm", stdScmvId);
        if (ObjectUtils.isEmpty(personObj.get("stdscm"))
            && stdMachResult != null
            && stdMachResult.getStdScmVid() > 0L) {
            personObj.set("stdscm", stdMachResult.getStdScmVid());
        }

        // Replaces an imported job level with the job-relation object recorded for this row. A
        // blank job level is left blank.
        if (ObjectUtils.isNotEmpty(personObj.get("joblevel"))
            && jobLevelGradeBaseMap != null && ObjectUtils.isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>)jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("joblevel", levelGrade.get("joblevel"));
        }

        if (ObjectUtils.isNotEmpty(personObj.get("jobgrade"))
            && jobLevelGradeBaseMap != null && ObjectUtils.isNotEmpty(jobLevelGradeBaseMap.get(rowIndex))) {
            Map<String, Object> levelGrade = (Map<String, Object>)jobLevelGradeBaseMap.get(rowIndex);
            personObj.set("jobgrade", levelGrade.get("jobgrade"));
        }
        // Person property values are applied only when the record carries a grade or rank.
        if (stdMachResult != null && MapUtils.isNotEmpty(stdMachResult.getPersonPropValue()) && (ObjectUtils
            .isNotEmpty(record.get("grade")) || ObjectUtils.isNotEmpty(record.get("rank")))) {
            // 人员语义
            assembleFourPersonInfo(personObj, stdMachResult.getPersonPropValue(), adjPersonEntity,
                contrastIdToRecordMap);
        }
    }

    /**
     * 设置四类人员标识
     *
     * @param personObj
     * @param conPropValMap
     * @param adjPersonEntity
     * @param contrastIdToRecordMap
     */
    public static void assembleFourPersonInfo(DynamicObject personObj, Map<Long, Object> conPropValMap,
        MainEntityType adjPersonEntity, Map<Long, String> contrastIdToRecordMap) {
        // Sets each contrast value on the record field that getContrastIdToRecord maps it to,
        // choosing the setter by property type. Fields that already hold a value are never
        // overwritten, and null or empty values are skipped.
        for (Map.Entry<Long, Object> subMap : conPropValMap.entrySet()) {
            Long contrastId = subMap.getKey();
            Object value = subMap.getValue();
            String colName = contrastIdToRecordMap.get(contrastId);
            logger.info("contrastId:{},value:{},colName:{}", contrastId, value, colName);
            DynamicProperty property = adjPersonEntity.getProperty(colName);
            if (ObjectUtils.isNotEmpty(personObj.get(colName))) {
                continue;
            }
            if (property instanceof BasedataProp) {
                Long obj = (Long)value;
                if (obj == null) {
                    continue;
                }
                personObj.set(colName, obj);
            } else if (property instanceof DateProp) {
                Date obj = (Date)value;
                if (obj == null) {
                    continue;
                }
                personObj.set(colName, obj);
            } else if (property instanceof MulBasedataProp) {
                List<Long> mulBaseBataIdList = (List<Long>)value;
                if (CollectionUtils.isEmpty(mulBaseBataIdList)) {
                    continue;
                }else {
                    if(colName.equals("schooltype")){
                        // 多选基础资料：逐个追加到集合中
                        DynamicObjectCollection multiBaseDataDyColl = personObj.getDynamicObjectCollection("schooltype");
                        for (Long multiBaseDataId: mulBaseBataIdList) {
                            // Each id is wrapped in a new row of the multi-select collection, with
                            // its fbasedataid set.
                            DynamicObject newMultiBaseData = new DynamicObject(multiBaseDataDyColl.getDynamicObjectType());
                            newMultiBaseData.set("fbasedataid", multiBaseDataId);
                            multiBaseDataDyColl.add(newMultiBaseData);
                            logger.info("schooltype id:{}", multiBaseDataId);
                        }
                        personObj.set("schooltype", multiBaseDataDyColl);
                    }

                }
            }
        }
    }

    /**
     * 查询定调薪类型
     *
     * @param salaryadjrsnIds
     * @return
     */
    public static DynamicObject[] querySalaryadjustrsn(Set<Long> salaryadjrsnIds) {
        // Only id and attributiontype are loaded, which is all fileBoValidate needs to map a
        // reason to its type.
        SWCDataServiceHelper salaryAdjsrnService = new SWCDataServiceHelper("hsbs_salaryadjustrsn");
        return salaryAdjsrnService.query("id,attributiontype",
            new QFilter[] {new QFilter("id", "in", salaryadjrsnIds)});
    }

    /**
     * 获取默认币别
     *
     * @return
     */
    public static DynamicObject queryRMBcurrency() {
        // The currency must satisfy all four conditions. With no match the method returns null,
        // and supplyDecAdjRecord then skips rounding and currency.
        QFilter qFilter = new QFilter("id", "=", 1L);
        qFilter.and("number", "=", "CNY");
        qFilter.and("issystem", "=", "1");
        qFilter.and("enable", "=", "1");
        SWCDataServiceHelper currencyService = new SWCDataServiceHelper("bd_currency");
        DynamicObject[] result = currencyService.query("id,amtprecision,number", new QFilter[] {qFilter});
        if (ArrayUtils.isNotEmpty(result)) {
            return result[0];
        }
        return null;
    }

    /**
     * Replaces each Long id in dataMap with its queried object, in place. Values that are not Long
     * are looked up as 0L. A type other than "grade" or "rank" leaves the map unchanged.
     */
    public static void getGradeOrRankObjs(String type, Map<Integer, Object> dataMap) {
        if (MapUtils.isEmpty(dataMap)) {
            return;
        }

        DynamicObject[] dynas = null;
        if ("grade".equals(type)) {
            dynas = queryGrade(dataMap.values().stream().filter(obj -> ObjectUtils.isNotEmpty(obj))
                .filter(obj -> obj instanceof Long).map(obj -> (Long)obj).collect(Collectors.toSet()));
        }
        if ("rank".equals(type)) {
            dynas = queryRank(dataMap.values().stream().filter(obj -> ObjectUtils.isNotEmpty(obj))
                .filter(obj -> obj instanceof Long).map(obj -> (Long)obj).collect(Collectors.toSet()));
        }
        if (ArrayUtils.isEmpty(dynas)) {
            return;
        }
        Map<Long, DynamicObject> idToObject =
            Arrays.stream(dynas).collect(Collectors.toMap(dy -> dy.getLong("id"), Function.identity(),
                (dy1, dy2) -> dy1));

        for (Map.Entry<Integer, Object> subMap : dataMap.entrySet()) {
            Object mapValue = subMap.getValue();
            Long value = 0L;
            if (mapValue instanceof Long) {
                value = (Long)mapValue;
            }
            // An id that the query did not return becomes null in the map.
            subMap.setValue(idToObject.get(value));
        }

    }

    /**
     * 标准表和系数表的信息
     *
     * @param resultMap
     * @return
     */
    public static Map<String, Map<Long, DynamicObject>> getStdTableAndCoeff(
        Map<Long, Map<Long, SalaryStdMatchResultNew>> resultMap) {
        // Collects the table and coefficient version ids from every match result. It loads their
        // objects and returns them under the same "stdTableVid" and "coefficientVid" keys.
        Map<String, Map<Long, DynamicObject>> result = new HashMap<>(16);
        // 查询匹配的标准表和系数表对象
        Map<String, Set<Long>> stdSourceVids = AdjBillEntryImpHelper.getStdSourceVids(resultMap);
        Map<Long, DynamicObject> stdTableDynMap =
            AdjBillEntryImpHelper.getStdTableInfo(stdSourceVids.get("stdTableVid"));
        Map<Long, DynamicObject> coefficientMap =
            AdjBillEntryImpHelper.getCoefficientInfo(stdSourceVids.get("coefficientVid"));
        result.put("stdTableVid", stdTableDynMap);
        result.put("coefficientVid", coefficientMap);
        return result;
    }

    /**
     * 批量查询薪等
     *
     * @param gradeIdset
     * @return
     */
    public static DynamicObject[] queryGrade(Set<Long> gradeIdset) {
        // Batch lookup by id. Only id, name and number are loaded, which is enough for name
        // matching and filling records.
        HRBaseServiceHelper gradeHelper = new HRBaseServiceHelper("hcdm_salarygradeentrytodb");
        return gradeHelper.query("id,name,number", new QFilter[] {new QFilter("id", "in", gradeIdset)});
    }

    /**
     * 批量查询薪档
     *
     * @param rankIdset
     * @return
     */
    public static DynamicObject[] queryRank(Set<Long> rankIdset) {
        HRBaseServiceHelper rankHelper = new HRBaseServiceHelper("hcdm_rankgradeentrytodb");
        return rankHelper.query("id,name,number", new QFilter[] {new QFilter("id", "in", rankIdset)});
    }


    /**
     * 查询员工任职的职级和职等
     * @param employeeIds
     * @return
     */
    private static Map<Long, List<DynamicObject>> queryEmpjobrel(Set<Long> employeeIds) {
        // Only relations with businessstatus "1" are loaded. They are grouped by employee for
        // date-based job level and grade matching.
        DynamicObject[] empjobrelObjArr = new SWCDataServiceHelper("hrpi_empjobrel").query(
                "id,joblevel,jobgrade,employee,joblevel.name,jobgrade.name,startdate,enddate",
                new QFilter[] {new QFilter("employee.id", "in", employeeIds), new QFilter("businessstatus", "=", "1")});
        return Arrays.stream(empjobrelObjArr).collect(Collectors.groupingBy(empjobrel -> empjobrel.getLong("employee.id")));
    }

    /**
     * Joins two maps on the detail field name to get a map from contrast id to record field name.
     * Detail fields with no record mapping are dropped.
     */
    private static Map<Long, String> getContrastIdToRecord() {
        Map<String, String> detailToRecord = AdjDetailFieldMappingHelper.getAdjDetailFieldToRecordField();
        Map<String, Long> detailToContrastId = AdjDetailFieldMappingHelper.getAdjDetailFieldToContrastCfg();

        Map<Long, String> contrastIdToRecord = new HashMap<>(detailToContrastId.size());
        for (Map.Entry<String, Long> subMap : detailToContrastId.entrySet()) {
            if (detailToRecord.get(subMap.getKey()) != null) {
                contrastIdToRecord.put(subMap.getValue(), detailToRecord.get(subMap.getKey()));
            }
        }
        return contrastIdToRecord;
    }

    /**
     * 下拉选项返回 {"名称":"值"}
     * @param entity
     * @param property
     * @return
     */
    private static Map<String, String> getComboMap(String entity, String property) {
        // Maps a localized display name to a stored value, so the match depends on the current
        // locale's names. Duplicate names keep the later value. Returns an empty map when the
        // property is not a combo property.
        Map<String, String> nameToValue = new HashMap<>(16);
        if(StringUtils.isBlank(entity) || StringUtils.isBlank(property)){
            return nameToValue;
        }
        DataEntityPropertyCollection dataProCollect = EntityMetadataCache.getDataEntityType(entity).getProperties();
        IDataEntityProperty iDataEntityProperty = dataProCollect.get(property);
        if(ObjectUtils.isNotEmpty(iDataEntityProperty) && iDataEntityProperty instanceof ComboProp){
            List<ValueMapItem> comboItems = ((ComboProp) iDataEntityProperty).getComboItems();
            if(CollectionUtils.isNotEmpty(comboItems)){
                nameToValue =
                        comboItems.stream().collect(Collectors.toMap(key -> key.getName().getLocaleValue(), ValueMapItem::getValue, (o1, o2) -> o2));
            }
        }
        return nameToValue;
    }
}
