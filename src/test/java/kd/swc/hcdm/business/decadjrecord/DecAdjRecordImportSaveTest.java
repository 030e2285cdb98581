/*
 * Runs the fill and save steps of the adjustment record import over ImportData, extended with a
 * coefficient table and three person-property mappings. fill validates the bill, resolves file
 * versions, matches the standard table for the first record, then packBaseDataForDynamicObject
 * fills per-file maps of record and person rows for inspection. The save tests pass those maps and
 * the reason types to recordVersionSlice. They then read back what the store holds: the dates of
 * sliced records or, when one file fails, that no rows of any file remain.
 */
package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.entry;
import static kd.swc.hcdm.TestStore.row;
import static kd.swc.hcdm.business.decadjrecord.ImportData.ADJ_RSN;
import static kd.swc.hcdm.business.decadjrecord.ImportData.DEC_RSN;
import static kd.swc.hcdm.business.decadjrecord.ImportData.EMP;
import static kd.swc.hcdm.business.decadjrecord.ImportData.FILE_BO;
import static kd.swc.hcdm.business.decadjrecord.ImportData.FILE_V;
import static kd.swc.hcdm.business.decadjrecord.ImportData.FREQ;
import static kd.swc.hcdm.business.decadjrecord.ImportData.ITEM;
import static kd.swc.hcdm.business.decadjrecord.ImportData.SHEET;
import static kd.swc.hcdm.business.decadjrecord.ImportData.bill;
import static kd.swc.hcdm.business.decadjrecord.ImportData.person;
import static kd.swc.hcdm.business.decadjrecord.ImportData.record;
import static kd.swc.hcdm.business.decadjrecord.ImportData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hcdm.StoreTest;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Filling and saving of imported records, run after validation as the import plug-in runs them.
 * The file version carries the person property values 910 (diploma), 2015-07-01 (joindate) and
 * 930, 931 (schooltype), mapped to the contrast properties 901 to 903; the standard table version
 * 601 uses coefficient table 650 (version 651).
 */
public class DecAdjRecordImportSaveTest extends StoreTest {

    private ImportData data;

    @BeforeEach
    void data() {
        data = new ImportData();
        // Coefficient 650 has two versions valid from 2020, and filling is expected to pick
        // version 651.
        row("hcdm_coefficient", 650, "boid", 650L, "status", "C", "datastatus", "1", "bsed", date("2020-01-01"));
        row("hcdm_coefficient", 651, "boid", 650L, "status", "C", "datastatus", "1", "bsed", date("2020-01-01"));
        data.stdVersion.set("coefficient", 650L);
        // Mapping ids are i + 1 and contrast props 901 + i; schooltype, for example, gets id 3 and
        // prop 903.
        String[] fields = {"diploma", "joindate", "schooltype"};
        for (int i = 0; i < fields.length; i++) {
            row("hcdm_adjfieldmapping", i + 1, "number", fields[i], "recordfield", fields[i], "contrastprop", 901L + i);
        }
        data.fileVersion.set("diploma", 910L);
        data.fileVersion.set("joindate", date("2015-07-01"));
        // schooltype is multi-valued, so the file version gets two entry rows.
        entry(data.fileVersion, "schooltype", "fbasedataid", 930L);
        entry(data.fileVersion, "schooltype", "fbasedataid", 931L);
    }

    @Test
    void fillSetsTheRecordAndANewPersonFromTheFileVersionAndTheMatch() {
        // A null frequency is taken from the table, amount 5000.555 is rounded, and actualamount 0
        // is dropped.
        Object[] objects =
            fill(bill(EMP, List.of(record(3, "frequency", null, "amount", 5000.555, "actualamount", 0))));

        DynamicObject rec = rows(objects, "hcdm_salaryadjrecord").get(0);
        assertEquals("5", rec.getString("datasource"));
        assertEquals(FILE_BO, rec.getLong("salaryadjfile.id"));
        assertEquals(FILE_V, rec.getLong("salaryadjfilevid.id"));
        assertEquals("一级", rec.getString("grade.name"));
        assertEquals("A", rec.getString("rank.name"));
        // salargrel holds the range of the record's table as grade id to its rank ids.
        assertEquals("{610:[620,621],611:[620]}", rec.getString("salargrel"));
        // Rounded to two places: 5000.555 becomes 5000.56.
        assertEquals(new BigDecimal("5000.56"), rec.getBigDecimal("amount"));
        assertEquals(1L, rec.getLong("currency.id"));
        assertEquals(601L, rec.getLong("salarystd.id"));
        assertEquals(651L, rec.getLong("coefficient.id"));
        assertEquals(FREQ, rec.getLong("frequency.id"));
        assertEquals("1", rec.getString("needpush"));
        assertNull(rec.get("actualamount"));

        // Without a person cell a new person row is made, and its id links the record.
        DynamicObject per = rows(objects, "hcdm_decadjrelperson").get(0);
        assertEquals(per.getLong("id"), rec.getLong("relpersonid"));
        // Values come from the file version: country 20, org 10, adminorg 30, depemp 3, structure
        // 400 and system 301.
        assertEquals(List.of("张三", EMP, 20L, 10L, 30L, 3L, 400L, 301L), Arrays.asList(per.getString("personname"),
            per.getString("empnumber"), per.getLong("country"), per.getLong("org"), per.getLong("adminorg"),
            per.getLong("depemp"), per.getLong("salaystructure"), per.getLong("stdscm")));
        assertEquals(910L, per.getLong("diploma"));
        assertEquals(date("2015-07-01"), per.getDate("joindate"));
        assertEquals(List.of(930L, 931L), per.getDynamicObjectCollection("schooltype").stream()
            .map(obj -> obj.getLong("fbasedataid")).collect(Collectors.toList()));
    }

    @Test
    void fillKeepsAnImportedPersonRowAndFillsOnlyItsBlanks() {
        // The imported person row sets its own diploma 999 and leaves joindate blank; needpush 0
        // and actualamount 300 stay on the record.
        Object[] objects = fill(bill(EMP, List.of(record(3, "needpush", "0", "actualamount", 300)),
            person(3, "personname", "张三", "joblevel", ref(7, "P5"), "jobgrade", ref(8, "G3"),
                "diploma", ref(999L, "硕士"))));

        DynamicObject rec = rows(objects, "hcdm_salaryadjrecord").get(0);
        DynamicObject per = rows(objects, "hcdm_decadjrelperson").get(0);
        assertEquals(1, rows(objects, "hcdm_decadjrelperson").size());
        // The imported row's id 2003 links the record, and no second person row is made.
        assertEquals(2003L, rec.getLong("relpersonid"));
        // job level and grade become the job relation's objects
        assertEquals("P5", per.getString("joblevel.name"));
        assertEquals("G3", per.getString("jobgrade.name"));
        assertEquals(999L, per.getLong("diploma"));
        // The blank joindate is filled from the file version.
        assertEquals(date("2015-07-01"), per.getDate("joindate"));
        assertEquals("0", rec.getString("needpush"));
        assertEquals(new BigDecimal("300"), rec.getBigDecimal("actualamount"));
    }

    @Test
    void fillWithoutGradeRankOrDefaultCurrencyLeavesAmountAndPersonPropertiesAlone() {
        // Grade and rank matching is off and currency 1 is disabled, so amount stays unrounded and
        // nothing is taken for currency, grade or person properties.
        data.structure.getDynamicObjectCollection("entryentity").get(0).set("ismatchgraderank", "0");
        stored("bd_currency", 1L).set("enable", "0");

        Object[] objects = fill(bill(EMP, List.of(record(3, "grade", null, "rank", null, "amount", 5000.555))));

        DynamicObject rec = rows(objects, "hcdm_salaryadjrecord").get(0);
        DynamicObject per = rows(objects, "hcdm_decadjrelperson").get(0);
        assertEquals(new BigDecimal("5000.555"), rec.getBigDecimal("amount"));
        assertNull(rec.get("currency"));
        assertNull(rec.get("grade"));
        assertNull(per.get("diploma"));
        assertNull(per.get("joindate"));
        assertEquals(0, per.getDynamicObjectCollection("schooltype").size());
    }

    @Test
    void saveStoresPersonsAndRecordsAndSlicesAgainstTheRecordsOfTheSameItem() {
        // Stored records of the file: a record closed in 2023, an open record from 2024-01-01, and
        // an open record of item 501.
        DynamicObject closed = oldRecord(5000, ITEM, DEC_RSN, "2023-01-01", "2023-12-31");
        DynamicObject covering = oldRecord(5001, ITEM, DEC_RSN, "2024-01-01", null);
        DynamicObject otherItem = oldRecord(5002, 501L, DEC_RSN, "2024-01-01", null);
        // a later adjustment record of the item ends the new record
        oldRecord(5003, ITEM, ADJ_RSN, "2024-05-01", null);

        // reasonTypes maps each reason id to its attribution type for the slicing.
        DecAdjRecordHRImportHelper.recordVersionSlice(reasonTypes(), fill(bill(EMP, List.of(record(3)))));

        // New record 1003 ends 2024-04-30, the day before the 2024-05-01 adjustment record.
        DynamicObject saved = stored("hcdm_salaryadjrecord", 1003L);
        assertEquals(date("2024-03-01"), saved.getDate("bsed"));
        assertEquals(date("2024-04-30"), saved.getDate("bsled"));
        assertEquals(EMP, stored("hcdm_decadjrelperson", saved.getLong("relpersonid")).getString("empnumber"));
        assertEquals(date("2023-12-31"), stored("hcdm_salaryadjrecord", closed.getLong("id")).getDate("bsled"));
        // The open record ends 2024-02-29, the day before the new bsed in leap year 2024; the
        // closed record and item 501's record keep their ends.
        assertEquals(date("2024-02-29"), stored("hcdm_salaryadjrecord", covering.getLong("id")).getDate("bsled"));
        assertNull(stored("hcdm_salaryadjrecord", otherItem.getLong("id")).getDate("bsled"));
    }

    @Test
    void saveFailureRollsBackEveryFileAndThrows() {
        // an adjustment record of the item starting on the new setting record's date
        oldRecord(5000, ITEM, ADJ_RSN, "2024-03-01", null);
        Object[] filled = fill(bill(EMP, List.of(record(3))));
        // another file's record, saved before file 100 fails
        DynamicObject other = new SWCDataServiceHelper("hcdm_salaryadjrecord").generateEmptyDynamicObject();
        // The pairs are set as TestStore.fill sets them; record 6000 of file 50 is not stored
        // here.
        Object[] values = {"id", 6000L, "salaryadjfile", 50L, "salaryadjfilevid", 51L, "standarditem", ITEM,
            "salaryadjrsn", DEC_RSN, "bsed", date("2024-03-01")};
        for (int i = 0; i < values.length; i += 2) {
            other.set((String)values[i], values[i + 1]);
        }
        Map<String, Object> otherFile = new HashMap<>(4);
        otherFile.put("hcdm_salaryadjrecord", collection(other));
        otherFile.put("hcdm_decadjrelperson", collection());
        // The other file's map comes first in the array.
        Object[] objects = {otherFile, filled[0]};

        KDBizException ex = assertThrows(KDBizException.class,
            () -> DecAdjRecordHRImportHelper.recordVersionSlice(reasonTypes(), objects));

        // The message is fixed; the queries below show that record 6000, record 1003 and the EMP
        // person row are all absent afterwards.
        assertEquals("定调薪记录版本切割异常,详细请看日志！", ex.getMessage());
        assertEquals(0, query("hcdm_salaryadjrecord", "id", 6000L).length);
        assertEquals(0, query("hcdm_salaryadjrecord", "id", 1003L).length);
        assertEquals(0, query("hcdm_decadjrelperson", "empnumber", EMP).length);
    }

    /**
     * Validation, the file versions, the standard match and filling, as the import plug-in runs
     * them; the rows must pass validation.
     */
    private Object[] fill(ImportBillData bill) {
        ImportLog log = data.validate(bill);
        Map<Integer, Object> fileMap = data.resolveFiles(log, bill);
        // The rows must pass validation, or filling would have nothing valid to work on.
        assertNull(log.getRowErrors().get(SHEET));
        MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
        param.setAdjFileId(FILE_V);
        param.setStdItemId(ITEM);
        // Only the first record's bsed is matched, so these tests fill bills of one record.
        param.setBsed(bill.getData().getJSONArray("hcdm_salaryadjrecord").getJSONObject(0).getDate("bsed"));
        // One map per file, from entity name to row collection, which packing fills in place.
        Object[] objects = ImportData.objects(bill);
        DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(data.baseDataMap, List.of(bill), objects, fileMap,
            AdjBillEntryImpHelper.getMatchStdResult(List.of(param)));
        return objects;
    }

    private static Map<Long, String> reasonTypes() {
        // Attribution type per reason id for DEC_RSN and ADJ_RSN.
        return Arrays.stream(DecAdjRecordHRImportHelper.querySalaryadjustrsn(Set.of(DEC_RSN, ADJ_RSN)))
            .collect(Collectors.toMap(rsn -> rsn.getLong("id"), rsn -> rsn.getString("attributiontype")));
    }

    private static DynamicObject oldRecord(long id, long item, long reason, String bsed, String bsled) {
        // A null bsled leaves the stored record open-ended.
        return row("hcdm_salaryadjrecord", id, "salaryadjfile", FILE_BO, "salaryadjfilevid", FILE_V,
            "standarditem", item, "salaryadjrsn", reason, "bsed", date(bsed),
            "bsled", bsled == null ? null : date(bsled));
    }

    private static List<DynamicObject> rows(Object[] objects, String entity) {
        // Only the first file's map is read.
        return (DynamicObjectCollection)((Map<String, Object>)objects[0]).get(entity);
    }

    private static DynamicObjectCollection collection(DynamicObject... rows) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        coll.addAll(Arrays.asList(rows));
        return coll;
    }

    private static DynamicObject stored(String entity, long id) {
        // Fails with an index error when no stored row has that id.
        return query(entity, "id", id)[0];
    }

    private static DynamicObject[] query(String entity, String property, Object value) {
        return new SWCDataServiceHelper(entity).query("", new QFilter[] {new QFilter(property, "=", value)});
    }
}
