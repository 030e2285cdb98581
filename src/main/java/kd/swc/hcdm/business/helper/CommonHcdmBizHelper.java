/*
 * Static lookups that the salary-adjustment validations use to find documents still in progress
 * for given people, plus small query, matching, message and parameter helpers. Most lookups take
 * ids of one kind (adjustment file, depemp or employee) and query the person rows that link them
 * to bills. They then load the related bills in one query, keep the bills whose billstatus is in a
 * status set, and regroup them under the requested ids. The status sets and BATCH_SIZE are shared
 * constants, and no mutable state is kept between calls. The skip-check methods read system
 * parameters, and getExcessControlTip builds localized over-limit messages.
 */
package kd.swc.hcdm.business.helper;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.param.CustomParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCHisBaseDataHelper;
import kd.swc.hsbp.business.servicehelper.SWCMultithreadedQueryService;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

public class CommonHcdmBizHelper {

    /**
     * All members are static, so instances are never needed.
     */
    private CommonHcdmBizHelper() {
    }

    /**
     * 批量获取行数
     */
    public static final int BATCH_SIZE = 500;

    /**
     * 在途的单据状态集合
     */
    public static final Set<String> STATUS_IN_TRANSIT = Sets.newHashSet("A", "B", "G", "D");

    /**
     * 在途的单据状态集合(候选人)
     */
    public static final Set<String> STATUS_IN_TRANSIT_FOR_CANDIDATE = Sets.newHashSet("A", "B", "G", "D", "C");

    /**
     * 需校验的数据状态集合
     */
    public static final String[] VALIDATE_DATA_STATUS = {"-3", "0", "1", "2", " "};

    /**
     * 需校验的状态集合
     */
    public static final String[] VALIDATE_STATUS = {"A", "B", "C", "D", " "};

    private static final Log logger = LogFactory.getLog(CommonHcdmBizHelper.class);

    /**
     * 根据人员id获取定调薪申请单
     *
     * @param depEmpIds 人员ID,depemp.id
     * @param statusSet 定调薪申请单的单据状态
     * @return 人员ID与定调薪申请单的映射
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMap(Collection<Long> depEmpIds, Set<String> statusSet) {
        // Copies the ids into a set so the membership test in the loop is a hash lookup and
        // repeated ids collapse. No ids or an empty status set returns an empty map without
        // querying.
        Set<Long> depEmpIdSet = Sets.newHashSet(depEmpIds);
        if (depEmpIdSet.isEmpty() || CollectionUtils.isEmpty(statusSet)) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper helper = new SWCDataServiceHelper("hcdm_singlecandsetsalappl");
        QFilter filter = new QFilter("candsetsalperson.depemp.id", "in", depEmpIds);
        filter.and("billstatus", "in", statusSet);

        // The filter matches a bill when any of its candsetsalperson entries has a requested
        // depemp, so a returned bill may also carry entries for people who were not asked for.
        // Only the listed fields are loaded.
        DynamicObject[] candSetSalApplidDyArr = helper.query("billno,billstatus,depemp.id,persetsalrec.standarditem,persetsalrec.itembsed", filter.toArray());

        Map<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysMap = new HashMap<>(depEmpIdSet.size());
        for (DynamicObject candSetSalApplidDy : candSetSalApplidDyArr) {
            DynamicObjectCollection candSetSalPersonEntryEntity = candSetSalApplidDy.getDynamicObjectCollection("candsetsalperson");
            for (DynamicObject candSetSalPersonEntity : candSetSalPersonEntryEntity) {
                long depEmpId = candSetSalPersonEntity.getLong("depemp.id");
                // Re-checks each entry so a bill is filed only under requested people. A bill
                // listing depemps 1 and 2, queried for {1}, appears only under key 1. Queried for
                // {1, 2}, it appears under both keys as the same object.
                if (depEmpIdSet.contains(depEmpId)) {
                    depEmpIdAndcandSetSalApplidDysMap.computeIfAbsent(depEmpId, key -> new ArrayList<>(10)).add(candSetSalApplidDy);
                }
            }
        }
        // People with no matching bill get no key, not an empty list.
        return depEmpIdAndcandSetSalApplidDysMap;
    }

    /**
     * 根据人员调整单获取对应人员的定调薪申请单
     *
     * @param adjFileIds 人员调整单id集合,hcdm_adjfileinfo.id
     * @param statusSet  定调薪申请单的单据状态
     * @return 人员调整单id与定调薪申请单的映射
     */
    public static Map<Long, List<DynamicObject>> getCandSetSalApplidMapByAdjFile(Collection<Long> adjFileIds, Set<String> statusSet) throws InterruptedException {
        // Null or empty inputs return an empty map before the multithreaded service is touched.
        if (adjFileIds == null || adjFileIds.isEmpty() || statusSet == null || statusSet.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();

        // 1、查出所有的人员id。
        QFilter filter = new QFilter("id", "in", adjFileIds);
        // Loads the files in pages of BATCH_SIZE through the multithreaded service, which is where
        // the InterruptedException can come from.
        DynamicObject[] fileColl = service.getData("hcdm_adjfileinfo", "id,depemp.id", new QFilter[]{filter}, "", BATCH_SIZE);
        // The merge function keeps the first depemp if a file id repeats, so the collector does
        // not throw on duplicate keys.
        Map<Long, Long> adjFileIdAndDepEmpIdMap = Arrays.stream(fileColl).collect(Collectors.toMap(fileDy -> fileDy.getLong("id"),
                fileDy -> fileDy.getLong("depemp.id"), (oldVal, newVal) -> oldVal));
        // 2、根据人员id，查出指定状态的定调薪申请单据
        Map<Long, List<DynamicObject>> depEmpIdAndCandSetSalApplidDysMap = getCandSetSalApplidMap(adjFileIdAndDepEmpIdMap.values(), statusSet);

        // 3、将人员转化为人员调整单id，返回。
        Map<Long, List<DynamicObject>> adjFileIdAndCandSetSalApplidDysMap = new HashMap<>(adjFileIdAndDepEmpIdMap.size());
        // Several files of one depemp all receive the same list instance, so changing one list
        // changes it under every such file.
        for (Map.Entry<Long, Long> adjFileIdAndDepEmpIdEntry : adjFileIdAndDepEmpIdMap.entrySet()) {
            List<DynamicObject> candSetSalApplidDys = depEmpIdAndCandSetSalApplidDysMap.get(adjFileIdAndDepEmpIdEntry.getValue());
            // Files whose person has no bill in the requested states are left out of the result.
            if (candSetSalApplidDys != null && !candSetSalApplidDys.isEmpty()) {
                adjFileIdAndCandSetSalApplidDysMap.put(adjFileIdAndDepEmpIdEntry.getKey(), candSetSalApplidDys);
            }
        }
        return adjFileIdAndCandSetSalApplidDysMap;
    }

    /**
     * 获取在途状态的定调薪申请单编号
     *
     * @param depEmpIds 人员ID,depemp.id
     * @return 人员ID与单据编号的映射
     */
    public static Map<Long, Set<String>> getCandSetSalApplidInTransitMap(Collection<Long> depEmpIds) {
        // Returns bill numbers instead of bill objects, restricted to STATUS_IN_TRANSIT.
        return getCandSetSalApplidInfo(depEmpIds, STATUS_IN_TRANSIT);
    }

    /**
     * 根据人员信息，获取在途状态的定调薪申请单
     *
     * @param depEmpIds 人员信息
     * @return Map<Long, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> getInvalidCandSetSalAppl(Collection<Long> depEmpIds) {
        // Same query as the method above, but it keeps the full bill objects with the fields
        // loaded by getCandSetSalApplidMap.
        return getCandSetSalApplidMap(depEmpIds, STATUS_IN_TRANSIT);
    }

    /**
     * @param depEmpIds 人员ID,depemp.id
     * @param statusSet 定调薪申请单的单据状态
     * @return 人员ID与单据编号的映射
     */
    private static Map<Long, Set<String>> getCandSetSalApplidInfo(Collection<Long> depEmpIds, Set<String> statusSet) {
        Map<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysMap = getCandSetSalApplidMap(depEmpIds, statusSet);
        // Keys are created only when a bill exists, so a person without bills gets no entry.
        Map<Long, Set<String>> depEmpIdAndNumbersMap = new HashMap<>(depEmpIds.size());
        for (Map.Entry<Long, List<DynamicObject>> depEmpIdAndcandSetSalApplidDysEntry : depEmpIdAndcandSetSalApplidDysMap.entrySet()) {
            List<DynamicObject> candSetSalApplidDys = depEmpIdAndcandSetSalApplidDysEntry.getValue();
            for (DynamicObject candSetSalApplidDy : candSetSalApplidDys) {
                // LinkedHashSet keeps bill numbers in query order and drops repeats, so a bill
                // filed twice for one person contributes its number once.
                Set<String> billNos = depEmpIdAndNumbersMap.computeIfAbsent(depEmpIdAndcandSetSalApplidDysEntry.getKey(), key -> new LinkedHashSet<>(16));
                billNos.add(candSetSalApplidDy.getString("billno"));
            }
        }
        return depEmpIdAndNumbersMap;
    }

    /**
     * 获取在途状态的薪酬调整审批单
     *
     * @param adjFileIds 人员调整单id集合,hcdm_adjfileinfo.id
     * @return Map<Long, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByAdjFileId(Set<Long> adjFileIds) {
        // An empty set returns early without any query.
        if (adjFileIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("adjfile.id", "in", adjFileIds);
        // Reads the person rows that link each adjustment file to an approval bill. One file can
        // have rows in several bills.
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});

        // The grouping key, the adjustment file id, becomes the key of the returned map.
        Map<Long, List<DynamicObject>> adjApprPersonGroupByAdjFileIdMap = Arrays.stream(adjApprPersonDyArray)
                .collect(Collectors.groupingBy(item -> item.getLong("adjfile.id")));
        return getAdjApprBillMap(adjApprPersonDyArray, adjApprPersonGroupByAdjFileIdMap);
    }

    /**
     * 获取在途状态的薪酬调整审批单
     *
     * @param depEmpIds 人员信息
     * @return Map<Long, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpId(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        // Same flow as the file-based variant, but it filters and groups by the depemp of the
        // adjustment file, so all files of one person merge under one key.
        QFilter qFilter = new QFilter("adjfile.depemp.id", "in", depEmpIds);
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});

        Map<Long, List<DynamicObject>> adjApprPersonGroupByDepEmpIdMap = Arrays.stream(adjApprPersonDyArray)
                .collect(Collectors.groupingBy(item -> item.getLong("adjfile.depemp.id")));
        return getAdjApprBillMap(adjApprPersonDyArray, adjApprPersonGroupByDepEmpIdMap);
    }

    /**
     * Loads every referenced approval bill by primary key in a single query. Then, for each group,
     * it keeps the bills that group references whose billstatus is in STATUS_IN_TRANSIT. A group
     * with no such bill gets no key. Each list follows the order of the loaded bill array, not the
     * order of the person rows.
     */
    private static Map<Long, List<DynamicObject>> getAdjApprBillMap(DynamicObject[] adjApprPersonDyArray,
                                                                    Map<Long, List<DynamicObject>> adjApprPersonGroupMap) {
        Map<Long, List<DynamicObject>> adjApprBillMap = new HashMap<>(16);
        // Bill ids are deduplicated across all groups, so a bill shared by several files is loaded
        // once.
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(item -> item.getLong("adjapprbill")).collect(Collectors.toSet());
        SWCDataServiceHelper adjApprServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] adjApprBillArray = adjApprServiceHelper.query(adjApprBillIdSet.toArray());

        Iterator<Map.Entry<Long, List<DynamicObject>>> iterator = adjApprPersonGroupMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Long, List<DynamicObject>> entry = iterator.next();
            Long id = entry.getKey();
            Set<Long> adjApprBillIds = entry.getValue().stream()
                    .map(dynamicObject -> dynamicObject.getLong("adjapprbill")).collect(Collectors.toSet());
            for (DynamicObject adjApprBillDy : adjApprBillArray) {
                String billStatus = adjApprBillDy.getString("billstatus");
                Long adjApprBillId = adjApprBillDy.getLong("id");
                // Both tests are needed. The bill array covers every group, so without the id test
                // a group would pick up bills that belong to other groups.
                if (adjApprBillIds.contains(adjApprBillId) && STATUS_IN_TRANSIT.contains(billStatus)) {
                    adjApprBillMap.computeIfAbsent(id, key -> new ArrayList<>(10)).add(adjApprBillDy);
                }
            }
        }
        return adjApprBillMap;
    }

    /**
     * Marked deprecated. It returns bill numbers keyed by depemp id, using the same logic as the
     * employee-based method below.
     */
    @Deprecated
    public static Map<Long, Set<String>> getInvalidAdjBillByDepEmpId(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        final String depempPropName = "depemp.id";
        final String properties = "adjapprbill,depemp,entryentity.standarditem,adjfile,adjfile.id";
        // Loads person rows by depemp and includes adjfile.id, which getPersonBillNoMap needs to
        // match confirmation rows.
        DynamicObject[] adjApprPersonDyArray = queryAdjPersonOrAdjBill(depEmpIds, "hcdm_adjapprperson",
                depempPropName, properties);
        // No person rows means no bills, so the result is empty without a second query.
        if (ArrayUtils.isEmpty(adjApprPersonDyArray)) {
            return new HashMap<>(0);
        }
        Map<Long, Set<String>> result = getPersonBillNoMap(adjApprPersonDyArray, depempPropName);
        logger.info("getInvalidAdjBillByDepEmpId result is {}", result);
        return result;
    }

    /**
     * 根据employee.id 查询在途状态的薪酬调整审批单以及审批通过待人员确认的审批单的单据编号
     * 单据状态: A 提交 B 审批中 G 重新审批 C 审批通过 D 驳回
     *
     * @param employeeIds 员工ID,employee.id
     * @return Map<Long, Set < String>>
     */
    public static Map<Long, Set<String>> getInvalidAdjBillByEmployeeId(Set<Long> employeeIds) {
        if (employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // 查询调整人员记录
        final String employeePropName = "employee.id";
        final String properties = "adjapprbill,depemp,employee,entryentity.standarditem,adjfile,adjfile.id";

        // Also selects employee, so getPersonBillNoMap can key the result by employee.id.
        DynamicObject[] adjApprPersonDyArray = queryAdjPersonOrAdjBill(employeeIds, "hcdm_adjapprperson",
                employeePropName, properties);
        if (ArrayUtils.isEmpty(adjApprPersonDyArray)) {
            return new HashMap<>(0);
        }
        Map<Long, Set<String>> result = getPersonBillNoMap(adjApprPersonDyArray, employeePropName);
        logger.info("getInvalidAdjBillByEmployeeId result is {}", result);
        return result;
    }

    /**
     * 根据调整人员查询不同状态的单据，着重处理了待人员确认的单据状态的数据，判断是否人员是否待确认
     *
     * @param adjApprPersonDyArray 调整人员记录
     * @param demempOrEmployeeKey  结果分组所用的人员属性
     * @return 人员ID与单据编号的映射
     */
    private static Map<Long, Set<String>> getPersonBillNoMap(DynamicObject[] adjApprPersonDyArray, String demempOrEmployeeKey) {

        logger.info("getInvalidAdjBillByEmployeeId adjApprPersonDyArray id is {}", Arrays.stream(adjApprPersonDyArray).
                map(dy -> dy.getLong("id")).collect(Collectors.toSet()));
        // 查询审批单
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(dy -> dy.getLong("adjapprbill")).collect(Collectors.toSet());
        // A person row contributes a bill number in two cases. The first is that its bill is in
        // STATUS_IN_TRANSIT. The second is that its bill has status C under a scheme with
        // enableconfirm set and datasyncondition equal to "2", while that row's adjustment file
        // still has an unconfirmed confirmation row.
        final String id = "id";
        final String selProps = "id,billno,billstatus,salaryadjscm,salaryadjscm.enableconfirm,salaryadjscm.datasyncondition";
        final String billNo = "billno";
        final String billStatus = "billstatus";
        // Bills are loaded by primary key using the deduplicated bill ids from the person rows.
        DynamicObject[] adjApprBillDyArray = queryAdjPersonOrAdjBill(adjApprBillIdSet, "hcdm_adjapprbill",
                id, selProps);

        // 在途状态的单据。
        Map<Long, String> billIdToNoMap = Arrays.stream(adjApprBillDyArray).
                filter(billObj -> STATUS_IN_TRANSIT.contains(billObj.getString(billStatus)))
                .collect(Collectors.toMap(dy -> dy.getLong(id), dy -> dy.getString(billNo), (oldVal, newVal) -> oldVal));

        // 启用人员确认的的审核通过的单据。
        Map<Long, String> comfirmBillIdMap = Arrays.stream(adjApprBillDyArray).
                filter(billObj -> billObj.getString(billStatus).equals("C") && ObjectUtils.isNotEmpty(billObj.get("salaryadjscm"))
                        && billObj.getBoolean("salaryadjscm.enableconfirm")
                        && billObj.getString("salaryadjscm.datasyncondition").equals("2"))
                .collect(Collectors.toMap(dy -> dy.getLong(id), dy -> dy.getString(billNo), (oldVal, newVal) -> oldVal));

        // 查询人员待确认的人员
        Map<Long, List<DynamicObject>> adjbillIdToConfirm = new HashMap<>(16);
        // The confirmation table is queried only when some approved bill needs confirmation.
        // Otherwise adjbillIdToConfirm stays an empty map and the second case never applies.
        if (MapUtils.isNotEmpty(comfirmBillIdMap)) {
            SWCDataServiceHelper confirmPersonServiceHelper = new SWCDataServiceHelper("hcdm_adjconfirmperson");
            DynamicObject[] confirmPersonObjs = confirmPersonServiceHelper.query("id, adjapprovalbill, adjfile, confirmstatus,adjfile.id",
                    new QFilter[]{new QFilter("adjapprovalbill", "in", comfirmBillIdMap.keySet())});
            // Keeps only rows whose confirmstatus equals the UN_CONFIRM code and groups them by
            // bill. A bill whose people have all confirmed therefore drops out.
            adjbillIdToConfirm = Arrays.stream(confirmPersonObjs).filter(obj -> ObjectUtils.isNotEmpty(obj)
                    && ConfirmStatusEnum.UN_CONFIRM.getCode().equals(obj.getString("confirmstatus")))
                    .collect(Collectors.groupingBy(obj -> obj.getLong("adjapprovalbill")));
        }

        // 查询人员调整单的在途状态的单据以及审核通过待人员确认的单据
        Map<Long, Set<String>> result = Maps.newHashMapWithExpectedSize(adjApprPersonDyArray.length);
        // One scratch set is reused for every person row. It must be cleared at the start of each
        // pass, or numbers from the previous row would be added to the next person's result.
        Set<String> billNoSet = new HashSet<>(16);
        for (DynamicObject personDy : adjApprPersonDyArray) {
            billNoSet.clear();
            long billId = personDy.getLong("adjapprbill");
            // The file id ties a confirmation row to this person row, so a confirmation bill
            // shared by several people counts only for those whose own file is still unconfirmed.
            long adjfileId = personDy.getLong("adjfile.id");
            // 首先添加在途状态的单据
            if (ObjectUtils.isNotEmpty(billIdToNoMap.get(billId))) {
                // Bills not in transit are absent from billIdToNoMap, so an empty lookup here
                // means only the confirmation case can still add a number.
                billNoSet.add(billIdToNoMap.get(billId));
            }
            //其次就是要判断该单据是否为待人员确认的单据
            if (MapUtils.isNotEmpty(adjbillIdToConfirm) && !CollectionUtils.isEmpty(adjbillIdToConfirm.get(billId))) {
                List<DynamicObject> conPerson = adjbillIdToConfirm.get(billId);
                for (DynamicObject cPerson : conPerson) {
                    long cadjfileId = cPerson.getLong("adjfile.id");
                    // Example: bill 7 awaits confirmation for files 11 and 12, and only file 12 is
                    // unconfirmed. A person row with file 11 gets nothing here, while one with
                    // file 12 gets bill 7's number.
                    if (cadjfileId == adjfileId) {
                        String adjbillNo = comfirmBillIdMap.get(cPerson.getLong("adjapprovalbill"));
                        if (!StringUtils.isEmpty(adjbillNo)) {
                            billNoSet.add(adjbillNo);
                        }
                    }
                }
            }
            // Rows that contribute nothing create no key. addAll copies the numbers into the
            // stored set, so clearing the scratch set on the next pass does not touch stored
            // results.
            if (!CollectionUtils.isEmpty(billNoSet)) {
                long personId = personDy.getLong(demempOrEmployeeKey);
                // Several person rows for the same id merge into one set. For example, two bills
                // for one employee yield both numbers under that employee.
                Set<String> billNos = result.computeIfAbsent(personId, obj -> new HashSet<>(16));
                billNos.addAll(billNoSet);
            }
        }
        return result;
    }

    /**
     * 查询调整人员或审批单
     *
     * @param bizIds       过滤的ID集合
     * @param entityNumber 实体编码
     * @param filerProp    过滤属性
     * @param selProps     查询属性
     * @return 查询结果
     */
    private static DynamicObject[] queryAdjPersonOrAdjBill(Set<Long> bizIds, String entityNumber, String filerProp, String selProps) {
        // Builds a new helper for the given entity on each call and applies only the in-filter on
        // filerProp. Status filtering is done by the caller on the returned rows.
        HRBaseServiceHelper personHelper = new HRBaseServiceHelper(entityNumber);
        QFilter qFilter = new QFilter(filerProp, "in", bizIds);
        return personHelper.query(selProps, new QFilter[]{qFilter});
    }

    /**
     * 获取候选人定调薪申请单校验所用的薪酬调整审批单：
     * 单据状态为在途或审批通过
     *
     * @param depEmpIds 人员信息
     * @return Map<Long, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set<Long> depEmpIds) {
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_adjapprperson");
        QFilter qFilter = new QFilter("adjfile.depemp.id", "in", depEmpIds);
        // Repeats the steps of getAdjApprBillMap so the status set can be
        // STATUS_IN_TRANSIT_FOR_CANDIDATE, which also accepts C.
        DynamicObject[] adjApprPersonDyArray = serviceHelper.query("adjfile, adjapprbill", new QFilter[]{qFilter});
        Map<Long, List<DynamicObject>> adjApprPersonGroupByDepEmpIdMap = Arrays.stream(adjApprPersonDyArray)
                .collect(Collectors.groupingBy(item -> item.getLong("adjfile.depemp.id")));
        Map<Long, List<DynamicObject>> adjApprBillMap = new HashMap<>(16);
        Set<Long> adjApprBillIdSet = Arrays.stream(adjApprPersonDyArray).map(item -> item.getLong("adjapprbill")).collect(Collectors.toSet());
        SWCDataServiceHelper adjApprServiceHelper = new SWCDataServiceHelper("hcdm_adjapprbill");
        DynamicObject[] adjApprBillArray = adjApprServiceHelper.query(adjApprBillIdSet.toArray());
        for (Map.Entry<Long, List<DynamicObject>> entry : adjApprPersonGroupByDepEmpIdMap.entrySet()) {
            Long id = entry.getKey();
            Set<Long> adjApprBillIds = entry.getValue().stream()
                    .map(dynamicObject -> dynamicObject.getLong("adjapprbill")).collect(Collectors.toSet());
            for (DynamicObject adjApprBillDy : adjApprBillArray) {
                String billStatus = adjApprBillDy.getString("billstatus");
                Long adjApprBillId = adjApprBillDy.getLong("id");
                if (adjApprBillIds.contains(adjApprBillId) && STATUS_IN_TRANSIT_FOR_CANDIDATE.contains(billStatus)) {
                    adjApprBillMap.computeIfAbsent(id, key -> new ArrayList<>(10)).add(adjApprBillDy);
                }
            }
        }
        return adjApprBillMap;
    }

    /**
     * 获取非成功状态的初始化数据
     *
     * @param adjFileIds 人员调整单id集合,hcdm_adjfileinfo.id
     * @return Map<Long, List < DynamicObject>>
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByAdjFileId(Set<Long> adjFileIds) throws InterruptedException {
        // Null or empty ids return an empty map. Otherwise the multithreaded loader below can
        // throw InterruptedException.
        if (null == adjFileIds || adjFileIds.isEmpty()) {
            return new HashMap<>(0);
        }
        // All four conditions are ANDed: initdatasource 1, initstatus 0 or 1, a datastatus in
        // VALIDATE_DATA_STATUS, and a salaryadjfile_id in the given set.
        QFilter qFilter = new QFilter("initdatasource", "=", "1");
        qFilter.and("initstatus", "in", Arrays.asList("0", "1"));
        qFilter.and("datastatus", "in", VALIDATE_DATA_STATUS);
        qFilter.and("salaryadjfile_id", "in", adjFileIds);
        // Selects every property of the record entity, so callers get full records grouped by
        // salaryadjfile_id.
        String selectProperties = SWCHisBaseDataHelper.getSelectProperties("hcdm_salaryadjrecord");
        SWCMultithreadedQueryService service = SWCMultithreadedQueryService.getInstance();

        DynamicObject[] adjRecordDyArray = service.getData("hcdm_salaryadjrecord",
                selectProperties, new QFilter[]{qFilter}, "", BATCH_SIZE);
        // Files without a matching record have no key.
        return Arrays.stream(adjRecordDyArray).collect(Collectors.groupingBy(item -> item.getLong("salaryadjfile_id")));
    }


    /**
     * 获取非成功状态的初始化数据
     *
     * @param depEmpIds ，关联初始化数据的人员id
     * @return 数据
     */
    public static Map<Long, List<DynamicObject>> getInvalidAdjRecordByDepEmpId(Set<Long> depEmpIds) {
        if (null == depEmpIds || depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter filter = new QFilter("depemp", "in", depEmpIds);
        // First resolves the relation-person rows for the depemps. Their primary keys are the
        // values that hcdm_salaryadjrecord stores in relpersonid.
        DynamicObject[] relPersonDys = BusinessDataServiceHelper.load("hcdm_decadjrelperson",
                "id,depemp_id", filter.toArray());
        // Without relation rows there is nothing to match, so the record query is not run.
        if (relPersonDys == null || 0 == relPersonDys.length) {
            return new HashMap<>(0);
        }
        // Maps each relation row's primary key to its depemp, so the records found afterwards can
        // be regrouped by depemp.
        Map<Object, Long> personMap = Arrays.stream(relPersonDys).collect(Collectors.toMap(DataEntityBase::getPkValue,
                relPerson -> relPerson.getLong("depemp_id")));

        QFilter qFilter = new QFilter("initdatasource", "=", "1");
        qFilter.and("initstatus", "in", Arrays.asList("0", "1"));
        qFilter.and("datastatus", "in", VALIDATE_DATA_STATUS);
        qFilter.and("relpersonid", "in", personMap.keySet());
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hcdm_salaryadjrecord");
        DynamicObject[] adjRecordDyArray = serviceHelper.query("id,standarditem,relpersonid ", qFilter.toArray());
        // Records are grouped by the depemp found through personMap. For example, relation row 5
        // belonging to depemp 9 files its records under key 9.
        return Arrays.stream(adjRecordDyArray).collect(Collectors.groupingBy(item -> personMap.get(item.getLong("relpersonid"))));
    }

    /**
     * 根据工号、组织查人员
     *
     * @param personNumber 工号集合
     * @param adminorgIds  组织ID集合
     * @return 人员任职记录，参数为空时返回null
     */
    public static DynamicObject[] queryEmployeeFromHrpi(Set<String> personNumber, Set<Long> adminorgIds) {
        // Returns null, not an empty array, when either set is empty, so callers must check for
        // null.
        if (CollectionUtils.isEmpty(personNumber) || CollectionUtils.isEmpty(adminorgIds)) {
            logger.info("queryEmployeeFromHrpi personNumber or adminorgIds is empty ");
            return null;
        }
        // The two in-conditions are ANDed, so any listed number in any listed org matches. No date
        // condition is applied, so records of every period come back.
        QFilter filter = new QFilter("adminorg.id", "in", adminorgIds);
        filter.and("person.number", "in", personNumber);
        final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        return serviceHelper.query("id,person,person.id,person.number,employee,employee.id,adminorg,"
                + "adminorg.id,startdate,enddate,bsed,bsled", new QFilter[]{filter});
    }

    // 根据员工ID查询员工信息。
    public static DynamicObject[] queryEmployeeByIds(Set<Long> employeeIds) {
        // Loads the employee rows with the startdate and enddate fields that matchEmployee
        // compares against the business date.
        final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_employee");
        return serviceHelper.query("id,person,person.id,person.number,empnumber,startdate,enddate,bsed,bsled", new QFilter[]{new QFilter("id", "in", employeeIds)});
    }

    /**
     * 匹配业务日期内的
     *
     * @param bizdatatime  业务日期
     * @param depempList   人员任职记录
     * @param idToEmployeeMap 人员信息
     * @return DynamicObject 匹配的人员只返回一个
     */
    public static DynamicObject matchEmployee(Date bizdatatime, List<DynamicObject> depempList, Map<Long, DynamicObject> idToEmployeeMap) {
        // Walks the depemp records in list order and looks up each one's employee. It returns the
        // first employee whose startdate-to-enddate range contains the business date, with both
        // ends inclusive.
        DynamicObject matchObj = null;
        List<DynamicObject> rightEmpList = new ArrayList<>(10);
        // A null date, an empty list or an empty map returns null.
        if (ObjectUtils.isEmpty(bizdatatime) || CollectionUtils.isEmpty(depempList) || MapUtils.isEmpty(idToEmployeeMap)) {
            return matchObj;
        }
        for (DynamicObject depObj : depempList) {
            DynamicObject empObj = idToEmployeeMap.get(depObj.getLong("employee.id"));
            // Depemp records whose employee is missing from the map are skipped.
            if (ObjectUtils.isEmpty(empObj)) {
                continue;
            }
            // Example using day numbers for business day 15: an employee spanning 10 to 20 matches
            // immediately and ends the loop. One spanning 16 to 30 is kept as a later candidate.
            // One spanning 1 to 9 is ignored.
            if (empObj.getDate("startdate").compareTo(bizdatatime) <= 0 &&
                    empObj.getDate("enddate").compareTo(bizdatatime) >= 0) {
                matchObj = empObj;
                break;
            } else if (empObj.getDate("startdate").compareTo(bizdatatime) > 0) {
                rightEmpList.add(empObj);
            }
        }
        // The fallback applies only when no range contains the date. Then the candidate with the
        // earliest startdate wins, so candidates starting on days 18 and 16 yield the one starting
        // on 16.
        if (ObjectUtils.isEmpty(matchObj) && !CollectionUtils.isEmpty(rightEmpList)) {
            //开始日期晚于业务日期,取开始日期最小
            rightEmpList = rightEmpList.stream().sorted(Comparator.comparing(obj -> obj.getDate("startdate")))
                    .collect(Collectors.toList());
            matchObj = rightEmpList.get(0);
        }
        return matchObj;
    }

    /**
     * 根据工号、组织查人员
     *
     * @param personNumber 工号
     * @param adminorgId   组织ID
     * @param bizdatatime  业务日期，不为空时只查该日期有效的记录
     * @return 人员任职记录，参数为空时返回null
     */
    public static DynamicObject[] queryEmployeeFromHrpi(String personNumber, Long adminorgId, Date bizdatatime) {
        // An empty number or a null org returns null rather than an empty array.
        if (StringUtils.isEmpty(personNumber) || adminorgId == null) {
            logger.info("queryEmployeeFromHrpi personNumber or adminorgId is empty ");
            return null;
        }
        QFilter filter = new QFilter("person.number", "=", personNumber);
        filter.and("adminorg.id", "=", adminorgId);
        // With a business date, both bounds are inclusive, so a record ending exactly on that date
        // still matches. Without a date, every period is returned.
        if (ObjectUtils.isNotEmpty(bizdatatime)) {
            filter.and("startdate", "<=", bizdatatime);
            filter.and("enddate", ">=", bizdatatime);
        }
        final SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        return serviceHelper.query("id,person,person.id,person.number,employee,employee.id,adminorg,"
                + "adminorg.id,startdate,enddate,bsed,bsled", new QFilter[]{filter});
    }

    /**
     * 根据人员ids查询对应的员工ids
     *
     * @param depEmpIds 人员ID集合
     * @return 人员ID与员工ID的映射
     */
    public static Map<Long, Long> queryEmployeeByDepEmp(Set<Long> depEmpIds) {
        // An empty set returns early without a query.
        if (depEmpIds.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter filter = new QFilter("id", "in", depEmpIds);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        // Each depemp id maps to one employee id. If a depemp id appears in more than one row, the
        // later row overwrites the earlier one in the map.
        DynamicObject[] depEmpDys = serviceHelper.queryOriginalArray("id,employee,employee.id", new QFilter[]{filter});
        Map<Long, Long> depEmpEmployeeIdMap = new HashMap<>(16);
        if (depEmpDys != null && depEmpDys.length > 0) {
            for (DynamicObject depEmpDy : depEmpDys) {
                depEmpEmployeeIdMap.put(depEmpDy.getLong("id"), depEmpDy.getLong("employee.id"));
            }
        }
        return depEmpEmployeeIdMap;
    }

    /**
     * 根据员工ids查询对应的人员ids
     *
     * @param employeeIds 员工ID集合
     * @return 员工ID与人员ID集合的映射
     */
    public static Map<Long, Set<Long>> queryDepEmpByEmployee(Set<Long> employeeIds) {
        if (employeeIds.isEmpty()) {
            return new HashMap<>(0);
        }
        QFilter filter = new QFilter("employee", "in", employeeIds);
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hrpi_depemp");
        DynamicObject[] depEmpDys = serviceHelper.queryOriginalArray("id,employee,employee.id", new QFilter[]{filter});
        Map<Long, Set<Long>> employeeDepEmp = new HashMap<>(16);
        if (depEmpDys != null && depEmpDys.length > 0) {
            for (DynamicObject depEmpDy : depEmpDys) {
                // One employee can own several depemp records, so their ids are collected into a
                // set per employee.
                Set<Long> depEmpIds = employeeDepEmp.computeIfAbsent(depEmpDy.getLong("employee.id"), val -> new HashSet<>(16));
                depEmpIds.add(depEmpDy.getLong("id"));
            }
        }
        return employeeDepEmp;
    }

    /**
     * 拼接控制范围超标错误信息
     *
     * @param excessControl     控制等级
     * @param overStandardType  超标类型
     * @param name              提示对象名称
     * @param number            提示对象编码
     * @param standardItemName  项目名称
     * @return 错误信息，无匹配时返回null
     */
    public static String getExcessControlTip(String excessControl, String overStandardType, String name, String number, String standardItemName) {
        // Stays null unless both codes match a known combination, so an unknown control level or
        // over-standard type yields null.
        String errorMsg = null;
        // The CANNOT_EXCCONTROL messages also ask the user to adjust the amount. The
        // CAN_EXCCONTROL messages below only state the breach.
        if (ExcessControlEnum.CANNOT_EXCCONTROL.getCode().equals(excessControl)) {
            if (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)) {
                // ResManager supplies the localized pattern by key, with the Chinese text as the
                // default. Locale.ROOT keeps formatting locale-neutral, and the positional
                // placeholders take name, number and item name in that order.
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s（%2$s）：%3$s的金额低于下限，请调整。",
                                "CommonHcdmBizHelper_0", "swc-hcdm-business", new Object[0]),
                        name, number, standardItemName);
            } else if (OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType)) {
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s（%2$s）：%3$s的金额高于上限，请调整。",
                                "CommonHcdmBizHelper_1", "swc-hcdm-business", new Object[0]),
                        name, number, standardItemName);
            }
        } else if (ExcessControlEnum.CAN_EXCCONTROL.getCode().equals(excessControl)) {
            if (OverStandardTypeEnum.BELOW_LIMIT.getCode().equals(overStandardType)) {
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s（%2$s）：%3$s的金额低于下限。",
                                "CommonHcdmBizHelper_2", "swc-hcdm-business", new Object[0]),
                        name, number, standardItemName);
            } else if (OverStandardTypeEnum.UPPER_LIMIT.getCode().equals(overStandardType)) {
                errorMsg = String.format(Locale.ROOT,
                        ResManager.loadKDString("%1$s（%2$s）：%3$s的金额高于上限。",
                                "CommonHcdmBizHelper_3", "swc-hcdm-business", new Object[0]),
                        name, number, standardItemName);
            }
        }
        return errorMsg;
    }

    /**
     * 默认获取系统参数值
     *
     * @param systemParamKey 系统参数键
     * @return 系统参数值，如果系统参数不存在，则返回false
     */
    public static String getSystemParam(String systemParamKey) {
        // Delegates with the string "false" as the default, so callers always get text, never a
        // Boolean.
        return getSystemParam(systemParamKey, "false");
    }

    /**
     * 获取系统参数值
     *
     * @param systemParamKey 系统参数键
     * @param defaultValue 默认值
     * @return 系统参数值，如果系统参数不存在，则返回defaultValue
     */
    public static String getSystemParam(String systemParamKey, String defaultValue) {
        CustomParam customParam = new CustomParam();
        // Only the requested key is added to the search set, so the cached load is asked for that
        // one parameter.
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
        // MapUtils.getString returns defaultValue when the map is null or lacks the key. A present
        // value is returned as its string form.
        return MapUtils.getString(systemParam, systemParamKey, defaultValue);
    }

    /**
     * 判断初始化数据是否跳过业务在途校验
     *
     * @return true：跳过，false：不跳过
     */
    public static String isSkipCheckInTransitForInit() {
        // Returns the parameter as a string, so callers must compare it with "true" themselves.
        // The four methods below follow the same pattern, each with its own key and the same
        // "false" default.
        return getSystemParam("SWC_HCDM_ADJRECORD_INIT_SKIP_CHECK_IN_TRANSIT", "false");
    }

    /**
     * 判断导入是否跳过业务在途校验
     *
     * @return true：跳过，false：不跳过
     */
    public static String isSkipCheckInTransitForImport() {
        return getSystemParam("SWC_HCDM_ADJRECORD_IMPORT_SKIP_CHECK_IN_TRANSIT", "false");
    }

    /**
     * 判断初始化数据的更正是否跳过业务在途校验
     *
     * @return true：跳过，false：不跳过
     */
    public static String isSkipCheckInTransitForRevision() {
        return getSystemParam("SWC_HCDM_ADJRECORD_REVISION_SKIP_CHECK_IN_TRANSIT", "false");
    }

    /**
     * 判断定调薪申请单是否跳过业务在途校验
     *
     * @return true：跳过，false：不跳过
     */
    public static String isSkipCheckInTransitForCandidateBill() {
        return getSystemParam("SWC_HCDM_CANDSETSALAPPL_SKIP_CHECK_IN_TRANSIT", "false");
    }

    /**
     * 判断调整审批单是否跳过业务在途校验
     *
     * @return true：跳过，false：不跳过
     */
    public static String isSkipCheckInTransitForAdjApprBill() {
        return getSystemParam("SWC_HCDM_ADJAPPRBILL_SKIP_CHECK_IN_TRANSIT", "false");
    }
}
