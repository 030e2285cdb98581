/*
 * Data access for adjustment file initialization: employees by number, active employment
 * relations, adjustment files by number, and several base data lists limited to the organizations
 * a user may access. The permission-limited queries go through queryByPermOrg, which appends
 * getPermOrgFilter's condition to any extra filters. getPermOrgFilter is public and also used by
 * import permission handling. Each method runs its own query and returns the raw DynamicObject
 * array.
 */
package kd.swc.hcdm.business.salaryadjfile.dao;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪档案初始化所需的档案、员工、任职经历及有权基础资料查询
 */
public class SalaryAdjFileServiceHelper {

    /**
     * Columns shared by both employment relation queries, so their results can be handled alike.
     */
    private static final String DEPEMP_INFO_PROPERTIES =
        "id,employee,employee.id,employee.empnumber,depemp,depemp.id,adminorg,adminorg.id,position,position.id,"
            + "stdposition,stdposition.id,job,job.id,startdate,enddate,isprimary";

    private SalaryAdjFileServiceHelper() {
    }

    /**
     * 根据工号查询员工
     *
     * @param empNumbers 工号
     * @return 员工
     */
    public static DynamicObject[] queryEmployeeByempNum(Set<String> empNumbers) {
        return new SWCDataServiceHelper("hrpi_employee").query("id,empnumber,person,person.name",
            new QFilter[] {new QFilter("empnumber", "in", empNumbers)});
    }

    /**
     * 根据工号、行政组织及岗位/标准岗位/职位查询可用的任职经历，岗位、标准岗位、职位满足其一即可
     *
     * @param empNumbers 工号
     * @param adminorgIds 行政组织id
     * @param positionIds 岗位id
     * @param stdpositionIds 标准岗位id
     * @param jobIds 职位id
     * @return 任职经历
     */
    public static DynamicObject[] queryDepempInfoByEmpInfo(Set<Object> empNumbers, Set<Object> adminorgIds,
                                                           Set<Object> positionIds, Set<Object> stdpositionIds, Set<Object> jobIds) {
        QFilter filter = new QFilter("employee.empnumber", "in", empNumbers);
        filter.and("adminorg.id", "in", adminorgIds);
        // Only rows with businessstatus 1 are read, the same condition the lookup by employee
        // number alone uses.
        filter.and("businessstatus", "=", "1");
        DynamicObject[] depempInfos =
            new SWCDataServiceHelper("hrpi_empposorgrel").query(DEPEMP_INFO_PROPERTIES, filter.toArray());
        // Position, standard position and job are checked in memory after the query, and any one
        // match keeps the row. Example: a row with position 5 and job 9 passes if positionIds
        // holds 5, even when jobIds lacks 9. Raw field values are looked up in Set<Object>, so the
        // set elements must have the same type as those values.
        return Arrays.stream(depempInfos)
            .filter(o -> positionIds.contains(o.get("position.id")) || stdpositionIds.contains(o.get("stdposition.id"))
                || jobIds.contains(o.get("job.id")))
            .toArray(DynamicObject[]::new);
    }

    /**
     * 根据工号查询全部可用的任职经历
     *
     * @param empNumbers 工号
     * @return 任职经历
     */
    public static DynamicObject[] queryDepempInfoByEmpNumber(Set<Object> empNumbers) {
        QFilter filter = new QFilter("employee.empnumber", "in", empNumbers);
        filter.and("businessstatus", "=", "1");
        return new SWCDataServiceHelper("hrpi_empposorgrel").query(DEPEMP_INFO_PROPERTIES, filter.toArray());
    }

    /**
     * 查询有权组织下的定调薪档案
     *
     * @param permOrgResult 有权组织
     * @param fileIds 定调薪档案id
     * @return 有权的定调薪档案
     */
    public static DynamicObject[] getAdjFileByDataRule(HasPermOrgResult permOrgResult, Set<Long> fileIds) {
        // The id filter is combined with the permission filter, so ids in organizations the user
        // may not access are dropped without notice.
        return queryByPermOrg("hcdm_adjfileinfo", permOrgResult, new QFilter("id", "in", fileIds));
    }

    /**
     * 查询有权组织下的定调薪项目
     *
     * @param permOrgResult 有权组织
     * @return 定调薪项目
     */
    public static DynamicObject[] getSalaryItemByOrg(HasPermOrgResult permOrgResult) {
        // No extra filter: every standard item in a permitted organization is returned.
        return queryByPermOrg("hsbs_standarditem", permOrgResult);
    }

    /**
     * 查询有权组织下的定调薪原因
     *
     * @param permOrgResult 有权组织
     * @return 定调薪原因
     */
    public static DynamicObject[] getSalaryAdjustrsnByOrg(HasPermOrgResult permOrgResult) {
        return queryByPermOrg("hsbs_salaryadjustrsn", permOrgResult);
    }

    /**
     * 查询有权组织下的薪酬结构
     *
     * @param permOrgResult 有权组织
     * @return 薪酬结构
     */
    public static DynamicObject[] getSalayStructureByPermItem(HasPermOrgResult permOrgResult) {
        return queryByPermOrg("hcdm_salarystructure", permOrgResult);
    }

    /**
     * 根据档案编号查询定调薪档案（档案本身，不含历史版本）
     *
     * @param fileNumbers 档案编号
     * @return 定调薪档案
     */
    public static DynamicObject[] queryAdjFileByNumber(Set<Object> fileNumbers) {
        DynamicObject[] adjFiles = new SWCDataServiceHelper("hcdm_adjfileinfo").query("id,boid,number,status",
            new QFilter[] {new QFilter("number", "in", fileNumbers)});
        // Keeps only rows whose id equals their boid, which this method treats as the file itself
        // rather than a history version.
        return Arrays.stream(adjFiles).filter(o -> o.getLong("id") == o.getLong("boid"))
            .toArray(DynamicObject[]::new);
    }

    private static DynamicObject[] queryByPermOrg(String entityName, HasPermOrgResult permOrgResult,
                                                  QFilter... filters) {
        // Copies the varargs into a mutable list so the permission filters can be appended; with
        // no extra filters the list starts empty.
        List<QFilter> filterList = Lists.newArrayList(filters);
        filterList.addAll(Arrays.asList(getPermOrgFilter(permOrgResult)));
        // Only id and org are loaded, whatever the entity.
        return new SWCDataServiceHelper(entityName).query("id,org", filterList.toArray(new QFilter[0]));
    }

    /**
     * 有权组织过滤条件：薪酬管理组织在有权组织内
     *
     * @param permOrgResult 有权组织
     * @return 过滤条件，有全部组织权限时为空
     */
    public static QFilter[] getPermOrgFilter(HasPermOrgResult permOrgResult) {
        // With all-organization permission no condition is added, so the combined query is not
        // limited by organization.
        if (permOrgResult.hasAllOrgPerm()) {
            return new QFilter[0];
        }
        return new QFilter[] {new QFilter("org.id", "in", permOrgResult.getHasPermOrgs())};
    }
}
