package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.business.decadjrecord.ImportData.EMP;
import static kd.swc.hcdm.business.decadjrecord.ImportData.SHEET;
import static kd.swc.hcdm.business.decadjrecord.ImportData.bill;
import static kd.swc.hcdm.business.decadjrecord.ImportData.person;
import static kd.swc.hcdm.business.decadjrecord.ImportData.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hcdm.StoreTest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DecAdjRecordHRImportHelperTest extends StoreTest {

    private ImportData data;

    @BeforeEach
    void data() {
        data = new ImportData();
    }

    @Test
    void validRowsPassAndHandOnFileVersionSchemeGradeAndRank() {
        ImportLog log = data.validate(bill(EMP, List.of(record(3)), person(3, "personname", "张三")));

        assertNull(log.getRowErrors().get(SHEET));
        assertEquals(Map.of(3, 101L), decode("salaryadjfile.number"));
        assertEquals(Map.of(3, 301L), decode("stdscm.name"));
        assertEquals(Map.of(3, 610L), decode("grade.name"));
        assertEquals(Map.of(3, 620L), decode("rank.name"));
    }

    private Map<Integer, Object> decode(String key) {
        return (Map<Integer, Object>)SerializationUtils.deSerializeFromBase64((String)data.baseDataMap.get(key));
    }
}
