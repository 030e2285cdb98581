/*
 * Stand-in for the platform's SWCDataServiceHelper, and home of the stand-in's one in-memory store:
 * entity name -> rows by id, in the order saved. A query gives the stored rows themselves (whole
 * objects, whatever the select list) that match every filter; the other query helpers come here.
 */
package kd.swc.hsbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class SWCDataServiceHelper {

    private static final Map<String, Map<Long, DynamicObject>> STORE = new LinkedHashMap<>();

    private final String entityNumber;

    public SWCDataServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    /** The store itself, which TXHandle copies and puts back. */
    public static Map<String, Map<Long, DynamicObject>> getStore() {
        return STORE;
    }

    public DynamicObject[] query(String selectProps, QFilter[] filters) {
        return STORE.getOrDefault(entityNumber, new LinkedHashMap<>()).values().stream()
            .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row))).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(Object[] pks) {
        return query("", new QFilter[] {new QFilter("id", "in", pks)});
    }

    public DynamicObject[] queryOriginalArray(String selectProps, QFilter[] filters) {
        return query(selectProps, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityNumber));
    }

    /** Inserts or replaces the rows by id. */
    public void save(DynamicObject... rows) {
        Map<Long, DynamicObject> table = STORE.computeIfAbsent(entityNumber, key -> new LinkedHashMap<>());
        for (DynamicObject row : rows) {
            table.put(row.getLong("id"), row);
        }
    }
}
