package kd.swc.hcdm;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * Every test runs in a transaction that is rolled back afterwards, so each one starts from the
 * store as it was.
 */
public abstract class StoreTest {

    private TXHandle txHandle;

    @BeforeEach
    void openTx() {
        txHandle = TX.requiresNew();
    }

    @AfterEach
    void rollbackTx() {
        txHandle.markRollback();
        txHandle.close();
    }
}
