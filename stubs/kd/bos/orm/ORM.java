/* Stand-in for the platform's ORM: hands out fresh ids, above those that tests and data use. */
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

public class ORM {

    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000_000L);

    private ORM() {
    }

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entityNumber, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = NEXT_ID.getAndIncrement();
        }
        return ids;
    }
}
