/*
 * Stand-in for the platform's SWCPermissionServiceHelper: the current user's permitted org ids come
 * from the system property swc.permorgs (comma-separated); all orgs when it is unset.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.permission.api.HasPermOrgResult;

public class SWCPermissionServiceHelper {

    public static HasPermOrgResult getPermOrgs(String appId, String entityNumber, String permItemId) {
        String ids = System.getProperty("swc.permorgs");
        List<Long> orgs = new ArrayList<>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                if (!id.isBlank()) {
                    orgs.add(Long.valueOf(id.trim()));
                }
            }
        }
        return new HasPermOrgResult() {
            @Override
            public boolean hasAllOrgPerm() {
                return ids == null;
            }

            @Override
            public List<Long> getHasPermOrgs() {
                return orgs;
            }
        };
    }
}
