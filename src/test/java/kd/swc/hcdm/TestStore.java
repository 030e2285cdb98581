/*
 * Writes test data to the store. row builds an empty object of an entity, sets its id and
 * name-value pairs, saves it and returns it. entry only appends a new row to a parent's in-memory
 * collection and calls no save. date turns yyyy-MM-dd text into midnight in the system time zone,
 * and fill sets the pairs for both builders.
 */
package kd.swc.hcdm;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Test data in the store: rows and entry rows from name-value pairs (a DynamicObject value
 * becomes a reference), and dates.
 */
public final class TestStore {

    private TestStore() {
    }

    public static DynamicObject row(String entity, long id, Object... nameValuePairs) {
        SWCDataServiceHelper helper = new SWCDataServiceHelper(entity);
        DynamicObject row = helper.generateEmptyDynamicObject();
        row.set("id", id);
        // Pairs are set before save, so they are stored with the row.
        fill(row, nameValuePairs);
        helper.save(row);
        return row;
    }

    public static DynamicObject entry(DynamicObject parent, String collection, Object... nameValuePairs) {
        DynamicObjectCollection entries = parent.getDynamicObjectCollection(collection);
        // The entry takes the collection's own type so it accepts that collection's fields.
        DynamicObject entry = new DynamicObject(entries.getDynamicObjectType());
        fill(entry, nameValuePairs);
        entries.add(entry);
        return entry;
    }

    public static Date date(String yyyyMMdd) {
        // Example: "2024-03-01" gives the instant of local midnight on that day.
        return Date.from(LocalDate.parse(yyyyMMdd).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static void fill(DynamicObject row, Object... nameValuePairs) {
        // Pairs alternate name and value; an odd count fails on the last name with an index error.
        for (int i = 0; i < nameValuePairs.length; i += 2) {
            row.set((String) nameValuePairs[i], nameValuePairs[i + 1]);
        }
    }
}
