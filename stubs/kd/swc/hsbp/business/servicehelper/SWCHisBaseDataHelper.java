/* Stand-in for the platform's SWCHisBaseDataHelper: the select list of all of an entity's properties. */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.entity.EntityMetadataCache;

public class SWCHisBaseDataHelper {

    public static String getSelectProperties(String entityNumber) {
        return String.join(",", "id", String.join(",", EntityMetadataCache.getDataEntityType(entityNumber).getProperties().keySet()));
    }
}
