/* Stand-in for the platform's SWCMultithreadedQueryService: one query of the store instead of batches. */
package kd.swc.hsbp.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class SWCMultithreadedQueryService {

    private static final SWCMultithreadedQueryService INSTANCE = new SWCMultithreadedQueryService();

    public static SWCMultithreadedQueryService getInstance() {
        return INSTANCE;
    }

    public DynamicObject[] getData(String entity, String selectProps, QFilter[] filters, String orderBy, int batchSize)
        throws InterruptedException {
        return new SWCDataServiceHelper(entity).query(selectProps, filters);
    }
}
