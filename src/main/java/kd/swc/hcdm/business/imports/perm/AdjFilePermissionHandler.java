/*
 * Builds the permission filter for adjustment file queries during import, limiting them to
 * organizations the current user may access.
 */
package kd.swc.hcdm.business.imports.perm;

import kd.bos.orm.query.QFilter;
import kd.swc.hcdm.business.salaryadjfile.dao.SalaryAdjFileServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;

/**
 * 导入时定调薪档案的权限过滤
 */
public class AdjFilePermissionHandler {

    /**
     * 当前用户可操作的定调薪档案：薪酬管理组织在有权组织内
     *
     * @return 过滤条件，有全部组织权限时为空
     */
    public QFilter[] getPermissionFilter() {
        // Permitted organizations come from SWCPermissionServiceHelper for hcdm_adjfileinfo;
        // getPermOrgFilter returns an empty array when the user has all-organization permission.
        return SalaryAdjFileServiceHelper.getPermOrgFilter(
            SWCPermissionServiceHelper.getPermOrgs("0VO5EV13=I9W", "hcdm_adjfileinfo", "47150e89000000ac"));
    }
}
