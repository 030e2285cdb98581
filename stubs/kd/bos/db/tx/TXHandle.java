/*
 * Stand-in for the platform's TXHandle: keeps a copy of the store taken when the transaction
 * opened, and puts it back on close() when markRollback() was called.
 */
package kd.bos.db.tx;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class TXHandle {

    private final String snapshot = SerializationUtils.serializeToBase64(SWCDataServiceHelper.getStore());

    private boolean rollback;

    TXHandle() {
    }

    public void markRollback() {
        rollback = true;
    }

    @SuppressWarnings("unchecked")
    public void close() {
        if (rollback) {
            Map<String, Map<Long, DynamicObject>> store = SWCDataServiceHelper.getStore();
            store.clear();
            store.putAll((Map<String, Map<Long, DynamicObject>>) SerializationUtils.deSerializeFromBase64(snapshot));
        }
    }
}
