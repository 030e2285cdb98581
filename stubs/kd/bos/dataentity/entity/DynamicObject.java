/*
 * Stand-in for the platform's DynamicObject: one row of an entity, its values in insertion order.
 * A reference holds the referenced row or only its Long id; "x.id", "x_id" and getLong("x") give
 * the id either way. A dotted path walks through references ("adjfile.depemp.id") or starts at a
 * query alias stored as such ("hcdm_decadjrelperson.country"); through an entry collection it
 * gives the list of the entries' values. A reference that holds a row with only its id reads the
 * rest from the stored row of that id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    @Override
    public Object getPkValue() {
        return getLong("id");
    }

    public Object get(String name) {
        Object value = name == null ? null : find(name);
        return "".equals(value) ? null : value;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public long getLong(String name) {
        return toLong(get(name));
    }

    public long getLong(int index) {
        return toLong(new ArrayList<>(values.values()).get(index));
    }

    public int getInt(String name) {
        return (int) toLong(get(name));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = values.get(name);
        if (!(value instanceof DynamicObjectCollection)) {
            value = new DynamicObjectCollection(new DynamicObjectType(name, new DataEntityPropertyCollection()));
            values.put(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    private Object find(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        for (int dot = name.lastIndexOf('.'); dot > 0; dot = name.lastIndexOf('.', dot - 1)) {
            String head = name.substring(0, dot);
            if (values.containsKey(head)) {
                return walk(values.get(head), name.substring(dot + 1));
            }
        }
        return name.endsWith("_id") ? walk(values.get(name.substring(0, name.length() - 3)), "id") : null;
    }

    private static Object walk(Object value, String path) {
        if (value instanceof DynamicObjectCollection) {
            List<Object> all = new ArrayList<>();
            for (DynamicObject row : (DynamicObjectCollection) value) {
                all.add(row.get(path));
            }
            return all;
        }
        if (value instanceof DynamicObject) {
            DynamicObject row = (DynamicObject) value;
            Object found = row.get(path);
            // A reference saved with only its id reads its other fields from the stored row, as a query joins them.
            Map<Long, DynamicObject> rows = found == null && row.type != null
                ? SWCDataServiceHelper.getStore().get(row.type.getName()) : null;
            DynamicObject stored = rows == null ? null : rows.get(row.getLong("id"));
            return stored == null || stored == row ? found : stored.get(path);
        }
        return "id".equals(path) && value instanceof Number ? ((Number) value).longValue() : null;
    }

    private static long toLong(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return value == null ? 0L : Long.parseLong(value.toString().trim());
    }
}
