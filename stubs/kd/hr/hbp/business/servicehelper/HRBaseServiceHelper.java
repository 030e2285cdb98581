/* Stand-in for the platform's HRBaseServiceHelper: queries the store. */
package kd.hr.hbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class HRBaseServiceHelper {

    private final String entityNumber;

    public HRBaseServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /**
     * This stub ignores selectProps and returns whole stored rows, while the platform loads only
     * the listed properties.
     */
    public DynamicObject[] query(String selectProps, QFilter[] filters) {
        return new SWCDataServiceHelper(entityNumber).query(selectProps, filters);
    }
}
