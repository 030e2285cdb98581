/* Stand-in for the platform's BusinessDataServiceHelper: loads rows from the store. */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class BusinessDataServiceHelper {

    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters) {
        return new SWCDataServiceHelper(entity).query(selectProps, filters);
    }
}
