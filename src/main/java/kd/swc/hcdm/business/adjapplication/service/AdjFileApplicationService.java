/*
 * Provides the file-level services for salary adjustment. saveTimeVersionForBill shortens the
 * validity of each file's stored records around new ones, rejects duplicate effective dates, and
 * saves file by file, returning per-file errors. batchMatchEffectiveAdjfileVersion picks, for each
 * request, the first audited or expired file version covering its dates. The max-bsed methods
 * split a file's records by their reason's attribution type through queryRecordsOfType and keep
 * the latest bsed. checkEmpposorgrelAvailable reports whether each file's position relation has
 * business status "1".
 */
package kd.swc.hcdm.business.adjapplication.service;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.AdjAttributionType;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.DecAdjSalaryEntity;
import kd.sdk.swc.hcdm.business.extpoint.adjfile.SalaryAdjRecordRelPersonDynEntity;
import kd.sdk.swc.hcdm.common.adjfile.AdjFileMatchParam;
import kd.sdk.swc.hcdm.common.adjfile.AdjfileMatchResult;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.common.entity.adjfile.DecAdjSalaryEvent;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 定调薪档案应用服务，通过DomainFactory获取
 */
public class AdjFileApplicationService {

    private static final Log LOGGER = LogFactory.getLog(AdjFileApplicationService.class);

    /**
     * 开启定调薪事件，返回事件id
     */
    public String beginEvent(String eventType) {
        // Draws one id from the id generator of hcdm_decadjsalaryevent and returns it as a string.
        // No event row is written here.
        String eventId = String.valueOf(ORM.create().genLongIds("hcdm_decadjsalaryevent", 1)[0]);
        LOGGER.info("beginEvent eventType:{},eventId:{}", eventType, eventId);
        return eventId;
    }

    /**
     * 定调薪记录按档案切割时间版本并入库。同档案同定调薪项目下生效期间覆盖新记录生效日期的已有记录，
     * 失效日期改为新记录生效日期的前一天；有晚于新记录生效日期的已有记录时，新记录最晚失效于其中最早生效日期的前一天。
     * 生效日期与已有记录相同时报错。
     *
     * @return 档案boid → 错误信息，为空表示成功
     */
    public Map<String, String> saveTimeVersionForBill(List<DecAdjSalaryEntity> decAdjSalaryEntities,
        DecAdjSalaryEvent event) {
        // Requires a non-null event and list, since both are read before any other work.
        LOGGER.info("saveTimeVersionForBill eventId:{},file size:{}", event.getEventId(), decAdjSalaryEntities.size());
        // Keyed by the file boid as a string. It only gets entries for files that were rejected.
        Map<String, String> errorMap = new HashMap<>(16);
        SWCDataServiceHelper recordService = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        SWCDataServiceHelper personService = new SWCDataServiceHelper("hcdm_decadjrelperson");
        // {0} receives the clashing effective date formatted as yyyy-MM-dd.
        String sameBsed = ResManager.loadKDString("定调薪生效日期（{0}）与该档案同一定调薪项目已有记录的生效日期相同。",
            "AdjFileApplicationService_1", "swc-hcdm-business");
        // Files are handled one at a time. A rejected file is skipped while the files before and
        // after it are still saved.
        for (DecAdjSalaryEntity decAdjSalaryEntity : decAdjSalaryEntities) {
            Long fileBoid = decAdjSalaryEntity.getSalaryadjfileId();
            // Persons are kept only when present. Every record is kept, including one whose person
            // is null.
            List<DynamicObject> persons = new ArrayList<>(16);
            List<DynamicObject> records = new ArrayList<>(16);
            for (SalaryAdjRecordRelPersonDynEntity relPersonRecord : decAdjSalaryEntity
                .getSalaryAdjRecordRelPersonDynEntities()) {
                if (relPersonRecord.getRelpersonDyn() != null) {
                    persons.add(relPersonRecord.getRelpersonDyn());
                }
                records.add(relPersonRecord.getSalaryAdjRecord());
            }
            // Loads all stored records of this file on every item, before anything is saved. New
            // records in the same list are therefore checked only against stored ones, not against
            // each other.
            DynamicObject[] oldRecords = recordService.query("id,salaryadjfile,standarditem,bsed,bsled",
                new QFilter[] {new QFilter("salaryadjfile.id", "=", fileBoid)});
            // 已有记录id → 新的失效日期，全部校验通过后才修改
            Map<Long, Date> newBsledMap = new HashMap<>(16);
            // Holds one message per file. If several new records clash, the last clash found is
            // the one reported.
            String error = null;
            for (DynamicObject record : records) {
                Date bsed = record.getDate("bsed");
                // 晚于新记录生效日期的已有记录中最早的生效日期
                Date nextBsed = null;
                for (DynamicObject oldRecord : oldRecords) {
                    Date oldBsed = oldRecord.getDate("bsed");
                    Date oldBsled = oldRecord.getDate("bsled");
                    // Only records on the same item affect each other.
                    if (oldRecord.getLong("standarditem.id") != record.getLong("standarditem.id")) {
                        continue;
                    }
                    // An equal effective date rejects the file. The break ends the scan of stored
                    // records for this new record only.
                    if (DateUtils.isSameDay(oldBsed, bsed)) {
                        error = MessageFormat.format(sameBsed, SWCDateTimeUtils.format(bsed, "yyyy-MM-dd"));
                        break;
                    }
                    // Keeps the earliest start among stored records that begin after the new one.
                    // Example: stored starts of 2024-06-01 and 2024-09-01 after a new 2024-03-01
                    // give 2024-06-01.
                    if (oldBsed.after(bsed)) {
                        nextBsed = nextBsed == null || oldBsed.before(nextBsed) ? oldBsed : nextBsed;
                    } else if (oldBsled == null || !oldBsled.before(bsed)) {
                        newBsledMap.put(oldRecord.getLong("id"), DateUtils.addDays(bsed, -1));
                    }
                }
                Date bsled = record.getDate("bsled");
                // Caps the new record before the next stored start. Example: new 2024-03-01, open,
                // with next stored start 2024-06-01, gets bsled 2024-05-31. A bsled already before
                // that start is kept.
                if (nextBsed != null && (bsled == null || !bsled.before(nextBsed))) {
                    record.set("bsled", DateUtils.addDays(nextBsed, -1));
                }
            }
            // On error, nothing of this file is saved: no persons, no shortened records and no new
            // records. The stored rows keep their dates.
            if (error != null) {
                errorMap.put(String.valueOf(fileBoid), error);
                continue;
            }
            // Only stored records with a planned new end date are changed and saved.
            List<DynamicObject> slicedRecords = new ArrayList<>(newBsledMap.size());
            for (DynamicObject oldRecord : oldRecords) {
                Date newBsled = newBsledMap.get(oldRecord.getLong("id"));
                if (newBsled != null) {
                    oldRecord.set("bsled", newBsled);
                    slicedRecords.add(oldRecord);
                }
            }
            // Persons are saved first, then the shortened stored records, then the new records.
            personService.save(persons.toArray(new DynamicObject[0]));
            recordService.save(slicedRecords.toArray(new DynamicObject[0]));
            recordService.save(records.toArray(new DynamicObject[0]));
        }
        // An empty map means every file was saved.
        return errorMap;
    }

    /**
     * 结束定调薪事件
     */
    public void endEvent(List<String> eventIds) {
        // Only logs the ids. Nothing else is done to the events.
        LOGGER.info("endEvent eventIds:{}", eventIds);
    }

    /**
     * 按生失效日期批量匹配生效的档案版本：档案boid下已审核或已失效、数据可用的版本中，生失效日期范围覆盖参数生失效日期的版本
     *
     * @param params 匹配参数
     * @return key为unionId，未匹配到版本时结果中的档案版本为null并带有原因
     */
    public Map<String, AdjfileMatchResult> batchMatchEffectiveAdjfileVersion(List<AdjFileMatchParam> params) {
        // Reads audited ("C") and expired ("D") versions of the requested files, grouped by boid.
        // The wide field list lets callers read employee, organisation and scheme data straight
        // off the matched version.
        Map<Long, List<DynamicObject>> versionMap = AdjBillEntryImpHelper.queryVersions("hcdm_adjfileinfo",
            "id,boid,number,status,datastatus,bsed,bsled,employee,employee.empnumber,person,person.name,depemp,"
                + "country,org,empgroup,assoadminorg,adminorg,position,salaystructure,salaystructure.name,stdscm,"
                + "stdscm.name,empposorgrel",
            params.stream().map(AdjFileMatchParam::getAdjFileBoId).collect(Collectors.toSet()), "C", "D");

        // {0} and {1} receive the requested bsed and bsled as yyyy-MM-dd.
        String noVersionMsg = ResManager.loadKDString("生失效日期{0}至{1}内未匹配到生效的定调薪档案版本，请确认。",
            "AdjFileApplicationService_2", "swc-hcdm-business");
        // One entry per unionId. A repeated unionId keeps the result of its last param.
        Map<String, AdjfileMatchResult> result = new HashMap<>(params.size());
        for (AdjFileMatchParam param : params) {
            AdjfileMatchResult matchResult = new AdjfileMatchResult();
            // Takes the first version in query order that covers both dates. A boid with no
            // qualifying versions gives null and no match.
            matchResult.setAdjfileVersion(AdjBillEntryImpHelper.coverVersion(versionMap.get(param.getAdjFileBoId()),
                param.getBsed(), param.getBsled()));
            if (matchResult.getAdjfileVersion() == null) {
                matchResult.setMsg(MessageFormat.format(noVersionMsg, SWCDateTimeUtils.format(param.getBsed(),
                    "yyyy-MM-dd"), SWCDateTimeUtils.format(param.getBsled(), "yyyy-MM-dd")));
            }
            result.put(param.getUnionId(), matchResult);
        }
        return result;
    }

    /**
     * 档案下定薪类型的定调薪记录中最大的生效日期
     *
     * @param fileBoids 档案boid
     * @return 档案boid → 最大生效日期，没有定薪类型记录的档案不在其中
     */
    public Map<Long, Date> getMaxBsedOfRecordForDecType(Set<Long> fileBoids) {
        Map<Long, Date> maxBsedMap = new HashMap<>(16);
        // Keeps the later of two dates per file. Example: decision records from 2023-01-01 and
        // 2024-01-01 on one file give 2024-01-01.
        for (DynamicObject record : queryRecordsOfType(fileBoids, AdjAttributionType.DECATTRTYPE)) {
            maxBsedMap.merge(record.getLong("salaryadjfile.id"), record.getDate("bsed"),
                (date1, date2) -> date1.after(date2) ? date1 : date2);
        }
        return maxBsedMap;
    }

    /**
     * 档案下各定调薪项目调薪类型的定调薪记录中最大的生效日期
     *
     * @param boidToItemIds 档案boid → 定调薪项目id
     * @return 档案boid → 定调薪项目id → 最大生效日期，每个档案boid都有
     */
    public Map<Long, Map<Long, Date>> getMaxBsedOfRecordForAdjType(Map<Long, Set<Long>> boidToItemIds) {
        // Every requested boid gets a map up front, so files with no adjustment records map to an
        // empty map.
        Map<Long, Map<Long, Date>> maxBsedMap = new HashMap<>(boidToItemIds.size());
        boidToItemIds.keySet().forEach(boid -> maxBsedMap.put(boid, new HashMap<>(16)));
        for (DynamicObject record : queryRecordsOfType(boidToItemIds.keySet(), AdjAttributionType.ADJATTRTYPE)) {
            long boid = record.getLong("salaryadjfile.id");
            long itemId = record.getLong("standarditem.id");
            // Records on items not asked for under that file are ignored.
            if (boidToItemIds.get(boid).contains(itemId)) {
                maxBsedMap.get(boid).merge(itemId, record.getDate("bsed"),
                    (date1, date2) -> date1.after(date2) ? date1 : date2);
            }
        }
        return maxBsedMap;
    }

    /**
     * 档案的定调薪类型归属为type的定调薪记录
     */
    private static List<DynamicObject> queryRecordsOfType(Set<Long> fileBoids, AdjAttributionType type) {
        // Reads all records of the given files. The reason filter is applied afterwards, in
        // memory.
        DynamicObject[] records = new SWCDataServiceHelper("hcdm_salaryadjrecord").query(
            "id,salaryadjfile,standarditem,salaryadjrsn,bsed",
            new QFilter[] {new QFilter("salaryadjfile", "in", fileBoids)});
        // Keeps only the reasons referenced by those records whose attributiontype equals the
        // type's code. Records whose reason does not qualify are then dropped.
        QFilter rsnFilter = new QFilter("id", "in",
            Arrays.stream(records).map(record -> record.getLong("salaryadjrsn.id")).collect(Collectors.toSet()));
        rsnFilter.and("attributiontype", "=", type.getCode());
        Set<Long> rsnIds = Arrays.stream(new SWCDataServiceHelper("hsbs_salaryadjustrsn").query("id,attributiontype",
            rsnFilter.toArray())).map(rsn -> rsn.getLong("id")).collect(Collectors.toSet());
        return Arrays.stream(records).filter(record -> rsnIds.contains(record.getLong("salaryadjrsn.id")))
            .collect(Collectors.toList());
    }

    /**
     * 档案关联的任职是否可用
     *
     * @param fileBoids 档案boid
     * @return 档案boid → 关联任职是否可用（业务状态为可用）
     */
    public Map<Long, Boolean> checkEmpposorgrelAvailable(Set<Long> fileBoids) {
        // Files not found by id are absent from the returned map.
        DynamicObject[] files = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,empposorgrel",
            new QFilter[] {new QFilter("id", "in", fileBoids)});
        // Relations count as usable only with businessstatus "1". A relation that is missing or
        // has another status gives false.
        QFilter filter = new QFilter("id", "in",
            Arrays.stream(files).map(file -> file.getLong("empposorgrel.id")).collect(Collectors.toSet()));
        filter.and("businessstatus", "=", "1");
        Set<Long> usableIds = Arrays.stream(new SWCDataServiceHelper("hrpi_empposorgrel").query("id,businessstatus",
            filter.toArray())).map(rel -> rel.getLong("id")).collect(Collectors.toSet());
        // If a file id appears twice, the first value is kept.
        return Arrays.stream(files).collect(Collectors.toMap(file -> file.getLong("id"),
            file -> usableIds.contains(file.getLong("empposorgrel.id")), (val1, val2) -> val1));
    }

    /**
     * 未匹配到档案版本的原因（不带前缀）
     */
    public static String msgNoPrefix(AdjfileMatchResult matchResult) {
        // Returns the stored message unchanged. It is null when a version was matched.
        return matchResult.getMsg();
    }
}
