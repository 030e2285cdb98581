/*
 * Checks row validation of the adjustment record import. Each test builds data through ImportData
 * and TestStore inside the rolled-back transaction of StoreTest, runs data.validate on a bill for
 * employee EMP and reads the per-row messages from the returned ImportLog. The unchanged data
 * passes, so most tests change one stored row or cell and expect one message by row number. The
 * system property swc.permorgs narrows the permitted organizations and the skip-in-transit
 * property turns off the in-progress check; both are cleared after each test.
 */
package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.entry;
import static kd.swc.hcdm.TestStore.row;
import static kd.swc.hcdm.business.decadjrecord.ImportData.ADJ_RSN;
import static kd.swc.hcdm.business.decadjrecord.ImportData.EMP;
import static kd.swc.hcdm.business.decadjrecord.ImportData.SHEET;
import static kd.swc.hcdm.business.decadjrecord.ImportData.bill;
import static kd.swc.hcdm.business.decadjrecord.ImportData.name;
import static kd.swc.hcdm.business.decadjrecord.ImportData.person;
import static kd.swc.hcdm.business.decadjrecord.ImportData.record;
import static kd.swc.hcdm.business.decadjrecord.ImportData.ref;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hcdm.StoreTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class DecAdjRecordHRImportHelperTest extends StoreTest {

    /**
     * Messages used by several tests, compared verbatim with the log.
     */
    private static final String NOT_FOUND = "未找到可用档案，请填写档案编号。";
    private static final String ITEM_REPEAT = "当前档案下存在重复的定调薪项目，请调整。";
    private static final String OUT_OF_RANGE = "当前所填薪等、薪档不在员工当前薪酬标准范围内“一级：A、B；二级：A”，请调整。";
    /**
     * System property key; the value true makes validation ignore documents in progress.
     */
    private static final String SKIP_IN_TRANSIT = "SWC_HCDM_ADJRECORD_IMPORT_SKIP_CHECK_IN_TRANSIT";

    /**
     * A new data set per test; the transaction rollback removes what it stored.
     */
    private ImportData data;

    @BeforeEach
    void data() {
        data = new ImportData();
    }

    /**
     * System properties are JVM-wide, so they are cleared to keep one test's setting out of the
     * next.
     */
    @AfterEach
    void clearSettings() {
        System.clearProperty("swc.permorgs");
        System.clearProperty(SKIP_IN_TRANSIT);
    }

    @Test
    void validRowsPassAndHandOnVersionSchemeGradeRankAndJobLevel() {
        ImportLog log = data.validate(bill(EMP, List.of(record(3)),
            person(3, "personname", "张三", "joblevel", ref(7, "P5"), "jobgrade", ref(8, "G3"))));

        // A null sheet entry means no row of the sheet had errors.
        assertNull(log.getRowErrors().get(SHEET));
        // Validation leaves resolved ids in baseDataMap, per field, as a serialized map from row
        // number to id: file 101, system 301, grade 610 and rank 620.
        assertEquals(Map.of(3, 101L), decode("salaryadjfile.number"));
        assertEquals(Map.of(3, 301L), decode("stdscm.name"));
        assertEquals(Map.of(3, 610L), decode("grade.name"));
        assertEquals(Map.of(3, 620L), decode("rank.name"));
        // The job level entry is a plain map from row to name-to-object, not serialized like the
        // others.
        Map<String, DynamicObject> jobLevelGrade =
            (Map<String, DynamicObject>)((Map<Integer, Object>)data.baseDataMap.get("joblevel.grade.name")).get(3);
        assertEquals(7L, jobLevelGrade.get("joblevel").getLong("id"));
        assertEquals(8L, jobLevelGrade.get("jobgrade").getLong("id"));
    }

    @Test
    void fileNotFoundOrNotPermitted() {
        // An unknown employee number and an unknown file number both give the not-found message.
        assertError(data.validate(bill("E404", List.of(record(3)))), 3, NOT_FOUND);
        assertError(one(record(3, "salaryadjfile", file("F404"))), 3, NOT_FOUND);

        // With only organization 99 permitted, the file falls outside, and the message names the
        // number the row used to find it: employee number or file number.
        System.setProperty("swc.permorgs", "99");
        assertError(one(record(3)), 3, "无档案编号E001的操作权限。");
        assertError(one(record(3, "salaryadjfile", file("F001"))), 3, "无档案编号F001的操作权限。");
    }

    @Test
    void fileInWrongStatusAmbiguousOrOfAnotherEmployee() {
        // A file of another employee fails by mismatch rather than by not-found.
        DynamicObject other = row("hrpi_employee", 12, "empnumber", "E002");
        row("hcdm_adjfileinfo", 120, "boid", 120L, "number", "F003", "employee", other, "status", "C",
            "datastatus", "1", "enable", "1");
        assertError(one(record(3, "salaryadjfile", file("F003"))), 3, "工号E001与档案编号F003不匹配。");

        // A second usable file of the same employee makes the lookup by employee number ambiguous.
        DynamicObject f002 = row("hcdm_adjfileinfo", 110, "boid", 110L, "number", "F002", "employee", data.employee,
            "status", "D", "datastatus", "2", "enable", "1");
        assertError(one(record(3)), 3, "系统为您找到多个定调薪档案，请填写档案编号。");

        // Status A on all three files rules each out: naming a file gives the status message, and
        // lookup by employee gives the not-found variant.
        for (DynamicObject file : List.of(data.fileBo, data.fileVersion, f002)) {
            file.set("status", "A");
        }
        assertError(one(record(3, "salaryadjfile", file("F001"))), 3, "只有已审核、已失效的定调薪档案才支持导入定调薪数据。");
        assertError(one(record(3)), 3, "未找到可用档案，只有已审核、已失效的定调薪档案才支持导入定调薪数据。");
    }

    @Test
    void datesOutOfBoundsOrInWrongOrder() {
        // Rows 3 to 6 probe both ends of the 1900-01-01 to 2999-12-31 window for bsed and bsled;
        // row 7 ends before the default bsed 2024-03-01.
        ImportLog log = data.validate(bill(EMP, List.of(record(3, "bsed", date("3000-01-01")),
            record(4, "bsed", date("1899-12-31")), record(5, "bsled", date("3000-01-01")),
            record(6, "bsed", date("1899-12-01"), "bsled", date("1899-12-31")), record(7, "bsled", date("2024-02-01")))));

        assertError(log, 3, "生效日期不存在，需填写早于或等于2999-12-31的日期。");
        assertError(log, 4, "生效日期不存在，需填写晚于或等于1900-01-01的日期。");
        assertError(log, 5, "失效日期不存在，需填写早于或等于2999-12-31的日期。");
        assertError(log, 6, "失效日期不存在，需填写晚于或等于1900-01-01的日期。");
        assertError(log, 7, "定调薪失效日期（2024-02-01）必须大于生效日期（2024-03-01）。");
    }

    @Test
    void personOfFileWithoutCertificate() {
        // Saving certificate row 4 for person 99 leaves the file's person with no certificate.
        row("hrpi_percre", 4, "person", 99L);

        assertError(one(record(3)), 3, "档案编号F001的人员没有证件信息，请先维护证件信息。");
    }

    @Test
    void adjustmentReasonNeedsCalcTypeAndItsAmount() {
        // An adjustment reason requires calctype, then the amount field matching it; assertError
        // checks containment, so these rows may carry other messages too.
        JSONObject adjRsn = ref(ADJ_RSN, "年度调薪");
        ImportLog log = data.validate(bill(EMP, List.of(record(3, "salaryadjrsn", adjRsn),
            record(4, "salaryadjrsn", adjRsn, "calctype", "比例", "bsed", date("2024-04-01")),
            record(5, "salaryadjrsn", adjRsn, "calctype", "金额", "bsed", date("2024-05-01")))));

        assertError(log, 3, "定调薪类型归属为调薪时,【调薪方式】必填。");
        assertError(log, 4, "调薪方式为比例时,【调薪幅度（%）】必填。");
        assertError(log, 5, "调薪方式为金额时,【调薪幅度（金额）】必填。");
    }

    @Test
    void oneItemAndOneReasonPerFileVersion() {
        ImportLog log = data.validate(bill(EMP, List.of(record(3), record(4), record(5, "bsed", date("2024-04-01"),
            "salaryadjrsn", ref(ADJ_RSN, "年度调薪"), "calctype", "薪等薪档"))));

        // With three rows for one item in one file version, row 4 gets the repeat message twice.
        assertEquals(List.of(ITEM_REPEAT, ITEM_REPEAT), errors(log, 4));
        // Row 5 repeats the item despite its later bsed and also mixes in another reason.
        assertError(log, 5, ITEM_REPEAT);
        assertError(log, 5, "当前档案下存在不同的定调薪类型，请调整。");
        // A null reason cell gives the reason-type message.
        assertError(one(record(3, "salaryadjrsn", null)), 3, "定调薪类型错误，请调整。");
    }

    @Test
    void noFileVersionOrSchemeVersionAtBsed() {
        // A bsed of 2023-06-01 matches no file version; the message shows the window up to
        // 2999-12-31.
        assertError(one(record(3, "bsed", date("2023-06-01"))), 3,
            "生失效日期2023-06-01至2999-12-31内未匹配到生效的定调薪档案版本，请确认。");

        // Re-saving system row 301 with bsed 2025-01-01 leaves no system version valid at the
        // default bsed.
        row("hcdm_stdscm", 301, "boid", 300L, "status", "C", "datastatus", "1", "bsed", date("2025-01-01"));
        assertError(one(record(3)), 3, "导入失败：生效日期下没有可用的薪酬体系版本，请调整生效日期。");
    }

    @Test
    void positionRelationOfFileAbandoned() {
        // Re-saving position relation 5 with business status 0 makes the file's relation count as
        // abandoned.
        row("hrpi_empposorgrel", 5, "businessstatus", "0");

        assertError(one(record(3)), 3, "档案版本关联任职已废弃，请调整档案基本信息。");
    }

    @Test
    void documentsInProgressBlockTheEmployeeUnlessSkipped() {
        // A candidate setting bill with the employee's depemp, an approval bill linked through a
        // person row, and an initialization record of the file each add one message, in the
        // asserted order.
        entry(row("hcdm_singlecandsetsalappl", 901, "billno", "CS01", "billstatus", "A"), "candsetsalperson",
            "depemp", data.depemp);
        row("hcdm_adjapprbill", 902, "billno", "AB01", "billstatus", "B");
        row("hcdm_adjapprperson", 903, "adjapprbill", 902L, "employee", data.employee, "adjfile", data.fileBo);
        row("hcdm_salaryadjrecord", 904, "salaryadjfile", data.fileBo, "initdatasource", "1", "initstatus", "0",
            "datastatus", "1");

        assertEquals(List.of("员工存在正在进行中的初始化数据，无法导入定调薪数据。",
            "导入定调薪数据失败：员工存在正在进行中的候选人定薪申请单（单据编号：CS01）。",
            "导入定调薪数据失败：员工存在正在进行中的定调薪申请单（单据编号：AB01）。"), errors(one(record(3)), 3));

        // With the property true the same row passes without errors.
        System.setProperty(SKIP_IN_TRANSIT, "true");
        assertNull(one(record(3)).getRowErrors().get(SHEET));
    }

    @Test
    void itemOutsideStructureAndFrequencyOfOtherCountryOrOtherThanTheTables() {
        // Item 501 is outside both the structure and the system, so one row gets two messages.
        ImportLog log = one(record(3, "standarditem", ref(501, "奖金")));
        assertError(log, 3, "定调薪项目（奖金）不属于该人员薪酬结构中的定调薪项目，请调整。");
        assertError(log, 3, "导入失败：定调薪项目不在员工的薪酬体系中，请调整。");

        // Frequency 701 belongs to country 21 and fails on country; 702 has no country and fails
        // as differing from the table's frequency.
        row("hsbs_frequency", 701, "name", "年", "country", 21L);
        row("hsbs_frequency", 702, "name", "周");
        assertError(one(record(3, "frequency", ref(701, "年"))), 3, "频度所属国家地区与薪酬管理属地不一致，请调整。");
        assertError(one(record(3, "frequency", ref(702, "周"))), 3, "频度与薪酬标准表中频度不一致，请调整。");
    }

    @Test
    void standardTableNotMatched() {
        // Each later step keeps the earlier changes to these objects, and the next validate call
        // sees them.
        DynamicObject scmEntry = data.structure.getDynamicObjectCollection("entryentity").get(0);
        // With grade and rank matching off, filling grade and rank is itself the error.
        scmEntry.set("ismatchgraderank", "0");
        assertError(one(record(3)), 3, "该人员所属【标准体系】薪酬体系是否显示薪等薪档为否，无需填写薪等、薪档，只需填写金额。");
        scmEntry.set("ismatchgraderank", "1");

        // Pointing the table entry at item 501 removes the record's item from the table.
        data.stdVersion.getDynamicObjectCollection("entryentity").get(0).set("standarditem", 501L);
        assertError(one(record(3)), 3, "导入失败：定调薪项目不在薪酬标准表中，请调整。");

        // Moving the table version's start to 2025 leaves none valid at the default bsed.
        data.stdVersion.set("bsed", date("2025-01-01"));
        assertError(one(record(3)), 3, "导入失败：生效日期下没有可用的薪酬标准表版本，请调整生效日期。");

        // Without a configured table, grade and rank are not expected, and a row clearing them
        // must give a frequency.
        scmEntry.set("salarystd", null);
        assertError(one(record(3)), 3, "该人员所属【标准体系】薪酬体系未配置薪酬标准表，无需填写薪等、薪档，只需填写金额。");
        assertError(one(record(3, "grade", null, "rank", null, "frequency", null)), 3, "未关联标准表，频度为必填。");
    }

    @Test
    void gradeAndRankRequiredAndWithinTheStandardsRange() {
        // The required-field message names whichever of grade and rank are blank.
        assertError(one(record(3, "grade", null, "rank", null)), 3, "请填写薪等，薪档。");
        assertError(one(record(3, "grade", null)), 3, "请填写薪等。");
        assertError(one(record(3, "rank", null)), 3, "请填写薪档。");
        // The allowed range, 一级 with A and B and 二级 with A, admits neither grade 三级 nor 二级 with
        // rank B.
        assertError(one(record(3, "grade", name("三级"))), 3, OUT_OF_RANGE);
        assertError(one(record(3, "grade", name("二级"), "rank", name("B"))), 3, OUT_OF_RANGE);

        // Re-saving grades 610 and 611 under table 999 leaves the item's table with no matching
        // range.
        row("hcdm_salarygradeentrytodb", 610, "name", "一级", "salarystd", 999L);
        row("hcdm_salarygradeentrytodb", 611, "name", "二级", "salarystd", 999L);
        assertError(one(record(3)), 3, "定调薪项目（基本工资）在薪酬标准表中没有可匹配的薪等薪档范围，请调整。");
    }

    @Test
    void personRowMustAgreeWithFileVersion() {
        // Rows 3 to 9 each carry one person cell that disagrees with the file version. Job level 7
        // named P9 fails, while id 7 named P5 passes in the first test, so the name is compared
        // too.
        ImportLog log = data.validate(bill(EMP, List.of(record(3), record(4), record(5), record(6), record(7),
            record(8), record(9)), person(3, "adminorg", ref(31, "")), person(4, "position", ref(41, "")),
            person(5, "personname", "李四"), person(6, "org", ref(11, "")), person(7, "country", ref(21, "")),
            person(8, "stdscm", ref(399, "")), person(9, "joblevel", ref(7, "P9"))));

        assertError(log, 3, "行政组织与定调薪档案基本信息不一致，请调整。");
        assertError(log, 4, "岗位与定调薪档案基本信息不一致，请调整。");
        assertError(log, 5, "姓名李四与工号E001不匹配，请确认。");
        assertError(log, 6, "您填写的薪酬管理组织与定调薪档案基本信息在2024-01-01的信息不符，请确认。");
        assertError(log, 7, "您填写的薪酬管理属地与定调薪档案基本信息在2024-01-01的信息不符，请确认。");
        assertError(log, 8, "您填写的薪酬体系与定调薪档案基本信息在2024-01-01的信息不符，请确认。");
        assertError(log, 9, "职级、职等与员工当前生效日期下职级职等不符，请确认。");

        // Giving the file version another employee makes a person row's employee number mismatch
        // file F001.
        data.fileVersion.set("employee", row("hrpi_employee", 12, "empnumber", "E002"));
        assertError(one(record(3), person(3)), 3, "工号E001与档案编号F001不匹配，请确认。");
    }

    @Test
    void bsedMustFollowTheLatestRecordOfFileOrItem() {
        // Record 905 with reason 801 starts 2024-05-01; record 906 with the adjustment reason
        // starts 2024-06-01.
        row("hcdm_salaryadjrecord", 905, "salaryadjfile", data.fileBo, "salaryadjrsn", 801L, "standarditem", 500L,
            "bsed", date("2024-05-01"));
        row("hcdm_salaryadjrecord", 906, "salaryadjfile", data.fileBo, "salaryadjrsn", ADJ_RSN, "standarditem",
            500L, "bsed", date("2024-06-01"));

        // The default row is checked against 905's 2024-05-01, not against 906's later date.
        assertError(one(record(3)), 3, "定调薪生效日期（2024-03-01）必须大于上一次定调薪生效日期（2024-05-01）。");
        // A reason cell parsed from JSON text holds its id as an Integer.
        assertError(one(record(3, "salaryadjrsn", JSONObject.parseObject("{\"id\":801,\"name\":\"入职定薪\"}"))), 3,
            "定调薪生效日期（2024-03-01）必须大于上一次定调薪生效日期（2024-05-01）。");
        // An adjustment-reason row dated between the two records is checked against 906's
        // 2024-06-01.
        assertError(one(record(3, "salaryadjrsn", ref(ADJ_RSN, "年度调薪"), "calctype", "薪等薪档",
            "bsed", date("2024-05-15"))), 3, "定调薪生效日期（2024-05-15）必须大于上一次定调薪生效日期（2024-06-01）。");
    }

    @Test
    void rowInErrorFailsTheOtherRowsOfItsFileVersion() {
        // Row 3 is valid alone, row 4 repeats its item, and row 5 names an unknown file.
        ImportBillData bill = bill(EMP, List.of(record(3), record(4, "bsed", date("2024-04-01")),
            record(5, "salaryadjfile", file("F404"))));
        ImportLog log = data.validate(bill);

        // resolveFiles puts the shared-file message on row 3 because row 4 of the same version
        // failed; row 5, without a file, gains the no-version message.
        data.resolveFiles(log, bill);

        assertEquals(List.of("本次导入数据中，该行存在其他的定调薪数据校验未通过，系统要求每次导入的同一个档案数据需同时校验通过后才可导入，请调整。"),
            errors(log, 3));
        assertEquals(List.of(ITEM_REPEAT), errors(log, 4));
        assertEquals(List.of(NOT_FOUND, "没有匹配到有效的档案版本。"), errors(log, 5));
    }

    /**
     * Validates one record for EMP, with optional person rows.
     */
    private ImportLog one(JSONObject record, JSONObject... persons) {
        return data.validate(bill(EMP, List.of(record), persons));
    }

    /**
     * The tests vary only the number; the id stays 1.
     */
    private static JSONObject file(String number) {
        JSONObject file = new JSONObject();
        file.put("id", 1L);
        file.put("number", number);
        return file;
    }

    /**
     * Gives an empty list when the sheet or row has no errors, so assertions need no null checks.
     */
    private static List<String> errors(ImportLog log, int row) {
        Map<Integer, List<String>> rows = log.getRowErrors().get(SHEET);
        return rows == null ? List.of() : rows.getOrDefault(row, List.of());
    }

    private static void assertError(ImportLog log, int row, String msg) {
        // Passes when the message is among the row's errors; the failure text lists all of them.
        assertTrue(errors(log, row).contains(msg), () -> "row " + row + ": " + errors(log, row));
    }

    /**
     * baseDataMap holds each field's row map as a Base64 string; this reverses that.
     */
    private Map<Integer, Object> decode(String key) {
        return (Map<Integer, Object>)SerializationUtils.deSerializeFromBase64((String)data.baseDataMap.get(key));
    }
}
