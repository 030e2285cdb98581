/*
 * Stand-in for the platform's QFilter: property, operator ("=", "in", "not in", "<=", ">="),
 * value, and the conditions and-ed onto it in place. It tests a stored row: a reference compares
 * by its id; "in" takes a collection or an array and an empty one matches nothing; a path through
 * an entry collection matches when any entry does; an empty value matches no condition.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public boolean test(DynamicObject row) {
        Object found = row.get(property);
        Collection<?> candidates = found instanceof Collection ? (Collection<?>) found : Collections.singletonList(found);
        return candidates.stream().anyMatch(this::matches) && ands.stream().allMatch(filter -> filter.test(row));
    }

    private boolean matches(Object found) {
        Object actual = key(found);
        if (actual == null) {
            return false;
        }
        switch (cp) {
            case "=":
                return compare(actual, value) == 0;
            case "in":
                return values().stream().anyMatch(one -> compare(actual, one) == 0);
            case "not in":
                return values().stream().noneMatch(one -> compare(actual, one) == 0);
            case "<=":
                return compare(actual, value) <= 0;
            case ">=":
                return compare(actual, value) >= 0;
            default:
                throw new UnsupportedOperationException(cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Collections.singletonList(value);
    }

    private static Object key(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getLong("id") : value;
    }

    private static int compare(Object actual, Object expected) {
        Object other = key(expected);
        if (actual instanceof Number && other instanceof Number) {
            return new BigDecimal(actual.toString()).compareTo(new BigDecimal(other.toString()));
        }
        if (actual instanceof Date && other instanceof Date) {
            return ((Date) actual).compareTo((Date) other);
        }
        return String.valueOf(actual).compareTo(String.valueOf(other));
    }
}
