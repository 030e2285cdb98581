/*
 * Checks HCDMInitValidateHelper.initValidate, which takes imported salary adjustment rows keyed by
 * id and does one of two things with them. Rows that fail get error messages under their id in an
 * InitOutParam. Rows that pass come back under "groupData", grouped by file number or, when a row
 * has no file, by an employee/org/country/scheme key, together with their depemp ids under
 * "depempIds". The fixture stores one consistent employee, file, scheme, structure and standard in
 * the in-memory store, and initRow builds a row that passes every check. Each test then alters
 * fields so that a chosen check fails, and the two system properties it sets are cleared after
 * every test.
 */
package kd.swc.hcdm.business.init;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.entry;
import static kd.swc.hcdm.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.swc.hcdm.StoreTest;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Expected messages are compared with the default Chinese texts, which ResManager.loadKDString
 * returns here as given.
 */
public class HCDMInitValidateHelperTest extends StoreTest {

    /**
     * When this property is "true" the helper lets through rows whose employee has documents in
     * transit; only the last step of documentsInTransitBlockTheEmployeeUnlessTheCheckIsSkipped
     * sets it.
     */
    private static final String SKIP_IN_TRANSIT = "SWC_HCDM_ADJRECORD_INIT_SKIP_CHECK_IN_TRANSIT";

    /**
     * Kept with its {0} placeholder so each test can fill in the effective date it expects.
     */
    private static final String NO_EMPLOYMENT =
        "员工{0}的任职经历未找到。请确认员工任职经历与所填写的职位/岗位/标准岗位、行政组织是否一致，以便推送算薪数据。";

    /**
     * Expected both for an open candidate salary bill of the employee and for an existing record
     * with datasource "2".
     */
    private static final String CANDIDATE = "当前员工存在候选人定薪数据，无法再进行定调薪数据初始化，请确认。";

    /**
     * Shared fixture rows; some tests add entries to structure and stdVersion, and the fixture
     * creates them anew before each test.
     */
    private DynamicObject emp;
    private DynamicObject depemp;
    private DynamicObject org;
    private DynamicObject country;
    private DynamicObject scm;
    private DynamicObject structure;
    private DynamicObject item;
    private DynamicObject rsn;
    private DynamicObject std;
    private DynamicObject stdVersion;
    private DynamicObject file;

    /**
     * One collector per test instance; a test that calls validate more than once keeps earlier
     * messages, so it gives each call's rows different ids.
     */
    private final InitOutParam out = new InitOutParam();

    /**
     * Employee E001 (张三, depemp 12) holds admin org 35 / position 36 from 2020. Scheme 21 has
     * structure 26 with item 22 on standard 24 (grade/rank shown); the standard's version 25 runs
     * from 2021 with rank R1 (28) in the range of grade G1 (27). File F001 (41) has version 42 from 2020, all in
     * org 31.
     */
    @BeforeEach
    void fixture() {
        // The person row nested in the employee supplies the name that validation copies into
        // hcdm_decadjrelperson.personname.
        emp = row("hrpi_employee", 11, "empnumber", "E001", "person", row("hrpi_person", 10, "name", "张三"));
        depemp = row("hrpi_depemp", 12, "employee", emp);
        // Pushed rows must match this primary employment record: initRow uses the same adminorg 35
        // and position 36, with a 2024 date inside a record that starts 2020-01-01.
        row("hrpi_empposorgrel", 13, "employee", emp, "depemp", depemp, "adminorg", 35L, "position", 36L,
            "startdate", date("2020-01-01"), "isprimary", true, "businessstatus", "1");
        org = row("bos_org", 31, "name", "组织一");
        country = row("bd_country", 32, "name", "中国");
        // scm (boid 21) owns structure 26; the person rows in the overlap tests refer to it by the
        // id 21L alone.
        scm = row("hcdm_stdscm", 21, "boid", 21L, "number", "SCM01", "name", "体系一");
        item = row("hsbs_standarditem", 22, "name", "基本工资", "org", 31L);
        rsn = row("hsbs_salaryadjustrsn", 23, "name", "初始化", "org", 31L);
        // The structure names std 24; stdVersion 25 shares its boid and is the version from
        // 2021-01-01 that rows resolve to, so a row dated 2020-06-01 finds no standard.
        std = row("hcdm_salarystandard", 24, "boid", 24L, "status", "C");
        stdVersion = row("hcdm_salarystandard", 25, "boid", 24L, "name", "标准表一", "status", "C",
            "datastatus", "1", "bsed", date("2021-01-01"));
        // userank "1" lets item use ranks in this version; the bonus entry added later with "0"
        // rejects a rank.
        entry(stdVersion, "entryentity", "standarditem", item, "userank", "1");
        structure = row("hcdm_salarystructure", 26, "name", "结构一", "org", 31L, "stdscm", scm);
        // ismatchgraderank "1" requires grade and rank for item; an entry with "0" leaves its item
        // with no usable grade and rank.
        entry(structure, "entryentity", "standarditem", item, "salarystd", std, "ismatchgraderank", "1");
        DynamicObject grade = row("hcdm_salarygradeentrytodb", 27, "name", "G1", "salarystd", stdVersion);
        // Grade G1 (27) holds rank R1 (28); initRow's grade and rank rows carry only these names
        // and are resolved to 27 and 28.
        entry(grade, "rankentry", "rank", row("hcdm_rankgradeentrytodb", 28, "name", "R1", "salarystd", stdVersion));
        // File 41 is the audited base (status "C") and row 42 its version from 2020; initRow
        // copies the version's employee, org, country, scheme and structure, so changing country
        // or employee number in a row breaks the match.
        file = row("hcdm_adjfileinfo", 41, "boid", 41L, "number", "F001", "status", "C", "org", 31L);
        row("hcdm_adjfileinfo", 42, "boid", 41L, "number", "F001", "status", "C", "datastatus", "1",
            "bsed", date("2020-01-01"), "employee", emp, "depemp", depemp, "country", country, "org", org,
            "stdscm", scm, "salaystructure", structure, "assoadminorg", 33L, "empgroup", 34L);
    }

    @AfterEach
    void clearSettings() {
        // System properties are global to the JVM, so they are removed here rather than left for
        // later tests.
        System.clearProperty("swc.permorgs");
        System.clearProperty(SKIP_IN_TRANSIT);
    }

    @Test
    void passingRowsComeBackWithTheResolvedFileVersionStandardGradeAndRank() {
        // Row 1 keeps file F001; row 2 has no file and is grouped under the key built from
        // employee number, org name, country name and scheme name: E001 + 组织一 + 中国 + 体系一.
        DynamicObject withFile = initRow(1);
        DynamicObject withoutFile = initRow(2, "salaryadjfile", null);

        Map<String, Object> result = validate(withFile, withoutFile);

        assertEquals(Map.of(), out.getErrorMsgs());
        assertEquals(Map.of("F001", Map.of(1L, withFile), "E001组织一中国体系一", Map.of(2L, withoutFile)),
            result.get("groupData"));
        assertEquals(Map.of(1L, 12L, 2L, 12L), result.get("depempIds"));
        // Validation writes the resolved references back into the rows: file version 42, standard
        // version 25 reached from the structure's standard 24, and grade and rank found by name
        // (row 91 G1 becomes 27, row 92 R1 becomes 28).
        assertEquals(42L, withFile.getLong("salaryadjfilevid.id"));
        assertNull(withoutFile.get("salaryadjfilevid"));
        for (DynamicObject row : List.of(withFile, withoutFile)) {
            assertEquals(25L, row.getLong("salarystd.id"));
            assertEquals(27L, row.getLong("grade.id"));
            assertEquals(28L, row.getLong("rank.id"));
            assertEquals("张三", row.getString("hcdm_decadjrelperson.personname"));
        }
    }

    @Test
    void requiredFieldsAreListedByTheirDisplayNames() {
        // Row 1 lacks one field; row 2 lacks three, reported in a single message whose display
        // names are joined by "，" in an order the test does not fix, hence the set comparison.
        Map<String, Object> result = validate(initRow(1, "currency", null),
            initRow(2, "amount", null, "hcdm_decadjrelperson.org", null, "bsed", null));

        // When no row passes, the result map is empty, with neither a groupData nor a depempIds
        // key.
        assertTrue(result.isEmpty());
        assertEquals(List.of("币别不能为空。"), messages(1));
        String msg = messages(2).get(0);
        assertTrue(msg.endsWith("不能为空。"));
        assertEquals(Set.of("金额", "薪酬管理组织", "生效日期"),
            Set.of(msg.substring(0, msg.length() - "不能为空。".length()).split("，")));
    }

    @Test
    void rowsWithoutFileAreGroupedByEmployeeOrgCountryAndScheme() {
        DynamicObject otherOrg = row("bos_org", 38, "name", "组织二");
        // Row 1 ends 2024-02-29 and row 2 starts 2024-03-01, so their dates touch without
        // overlapping and both pass into one group.
        Map<String, Object> result = validate(
            initRow(1, "salaryadjfile", null, "bsled", date("2024-02-29")),
            initRow(2, "salaryadjfile", null, "bsed", date("2024-03-01")),
            initRow(3, "salaryadjfile", null, "hcdm_decadjrelperson.org", otherOrg),
            initRow(4, "salaryadjfile", null, "hcdm_decadjrelperson.empnumber", null,
                "hcdm_decadjrelperson.org", null, "hcdm_decadjrelperson.country", null,
                "hcdm_decadjrelperson.stdscm", null));

        // Rows 1 and 2 share a group; row 3 is alone in its org; row 4 belongs to no group.
        assertEquals(Map.of(), out.getErrorMsgs());
        // Row 4 has no key fields and raises no error, yet it appears in no group.
        assertEquals(Set.of("E001组织一中国体系一", "E001组织二中国体系一"), groupData(result).keySet());
        assertEquals(Set.of(1L, 2L), groupData(result).get("E001组织一中国体系一").keySet());
    }

    @Test
    void fileRowsNeedAnAuditedFileWithACoveringVersionThatAgreesWithThem() {
        // Built empty and never stored, so file id 49 is not found.
        DynamicObject unknown = new SWCDataServiceHelper("hcdm_adjfileinfo").generateEmptyDynamicObject();
        unknown.set("id", 49L);
        unknown.set("number", "F999");
        // Status "A" fails; the message names audited or expired files as the only allowed
        // targets.
        DynamicObject unaudited = row("hcdm_adjfileinfo", 43, "boid", 43L, "number", "F002", "status", "A");

        // Row 3 starts 2019-06-01, before version 42 starts in 2020; row 4 differs from that
        // version in both country and employee number, and both fields appear in one message.
        Map<String, Object> result = validate(initRow(1, "salaryadjfile", unknown),
            initRow(2, "salaryadjfile", unaudited),
            initRow(3, "bsed", date("2019-06-01")),
            initRow(4, "hcdm_decadjrelperson.country", row("bd_country", 39, "name", "美国"),
                "hcdm_decadjrelperson.empnumber", "E009"));

        assertTrue(result.isEmpty());
        assertEquals(List.of("档案编号：F999对应的定调薪档案在系统中不存在。"), messages(1));
        assertEquals(List.of("仅支持向“已审核”或“已失效”的档案初始化数据，当前档案编号：F002状态不符合，请调整。"), messages(2));
        // An unset end date is shown as 2999-12-31.
        assertEquals(List.of("生失效日期2019-06-01至2999-12-31内未匹配到生效的定调薪档案版本，请确认。"), messages(3));
        assertEquals(List.of("薪酬管理属地:美国、工号:E009与档案内信息不符，请调整。"), messages(4));
    }

    @Test
    void rowsWithoutFileNeedTheirStructureInTheirScheme() {
        // Scheme 29 owns no structure, so the row's structure 26 lies outside it.
        DynamicObject otherScm = row("hcdm_stdscm", 29, "boid", 29L, "number", "SCM02", "name", "体系二");

        Map<String, Object> result = validate(initRow(1, "salaryadjfile", null, "hcdm_decadjrelperson.stdscm", otherScm));

        assertTrue(result.isEmpty());
        assertEquals(List.of("当前薪酬结构不在薪酬体系中，请确认。"), messages(1));
    }

    @Test
    void onlyRowsToBePushedFailWithoutACoveringEmploymentRecord() {
        // Position 99 differs from the employment record's 36; rows 1 and 3 are to be pushed and
        // fail, while row 2 has needpush false and passes.
        DynamicObject notPushed = initRow(2, "hcdm_decadjrelperson.position", 99L, "needpush", false);

        // Row 3 has no file, no admin org and a date before the employment record starts in 2020.
        Map<String, Object> result = validate(initRow(1, "hcdm_decadjrelperson.position", 99L),
            notPushed,
            initRow(3, "salaryadjfile", null, "hcdm_decadjrelperson.adminorg", null, "bsed", date("2019-06-01")));

        // The message is formatted with the row's effective date.
        assertEquals(List.of(NO_EMPLOYMENT.replace("{0}", "2024-01-01")), messages(1));
        assertEquals(List.of(NO_EMPLOYMENT.replace("{0}", "2019-06-01")), messages(3));
        assertEquals(Set.of(1L, 3L), out.getErrorMsgs().keySet());
        // The row not pushed takes the employment of its file version.
        assertEquals(Map.of(2L, notPushed), groupData(result).get("F001"));
        assertEquals(12L, ((Map<?, ?>) result.get("depempIds")).get(2L));
    }

    @Test
    void gradeAndRankMustLieInTheStandardVersionCoveringTheRow() {
        // The allowance is in the structure with ismatchgraderank "0", so it has no usable grade
        // or rank; the bonus requires them, but the version lists it with userank "0", so any rank
        // is out of range for it.
        DynamicObject allowance = row("hsbs_standarditem", 51, "name", "津贴", "org", 31L);
        DynamicObject bonus = row("hsbs_standarditem", 52, "name", "奖金", "org", 31L);
        entry(structure, "entryentity", "standarditem", allowance, "salarystd", std, "ismatchgraderank", "0");
        entry(structure, "entryentity", "standarditem", bonus, "salarystd", std, "ismatchgraderank", "1");
        entry(stdVersion, "entryentity", "standarditem", bonus, "userank", "0");
        DynamicObject otherStd = row("hcdm_salarystandard", 53, "boid", 53L, "status", "C");
        // G2 (55) belongs to the version and lists rank 28 by id only; DynamicObject here reads
        // that rank's name R1 from stored row 28.
        entry(row("hcdm_salarygradeentrytodb", 55, "name", "G2", "salarystd", stdVersion), "rankentry", "rank", 28L);
        // Row 6 names G2 through a row that has no standard; it resolves to 55 and its rank R1 to
        // 28, the same rank as under G1.
        DynamicObject sharedRank = initRow(6, "grade", row("hcdm_salarygradeentrytodb", 56, "name", "G2"));
        // items 57 and 58 are not in the structure
        DynamicObject outsideWithoutGrade = initRow(8, "standarditem", row("hsbs_standarditem", 58, "name", "交通补贴"),
            "grade", null, "rank", null);

        // Row 7 with item 57 fails while row 8 with item 58 passes, so an item outside the
        // structure is accepted only with neither grade nor rank; row 1 names an unknown G9, row 2
        // dates before the version's 2021 start, and row 3 gives standard 53 where the structure
        // has 24.
        Map<String, Object> result = validate(
            initRow(1, "grade", row("hcdm_salarygradeentrytodb", 54, "name", "G9"), "rank", null),
            initRow(2, "bsed", date("2020-06-01")),
            initRow(3, "salarystd", otherStd, "grade", null, "rank", null),
            initRow(4, "standarditem", allowance),
            initRow(5, "standarditem", bonus, "grade", null), sharedRank,
            initRow(7, "standarditem", row("hsbs_standarditem", 57, "name", "津贴二")), outsideWithoutGrade);

        // Only rows 6 and 8 pass.
        assertEquals(Map.of(6L, sharedRank, 8L, outsideWithoutGrade), groupData(result).get("F001"));
        // The rank of G1 and G2 is one row of the version.
        assertEquals(List.of(55L, 28L), List.of(sharedRank.getLong("grade.id"), sharedRank.getLong("rank.id")));
        assertEquals(List.of("薪等“G9”不在薪酬标准表“标准表一”范围内，请调整。"), messages(1));
        assertEquals(List.of("当前薪等、薪档未找到匹配的薪酬标准表，请确认。"), messages(2));
        assertEquals(List.of("薪酬体系：体系一中定调薪项目：基本工资对应的薪酬标准表与当前填写的薪酬标准表不一致，请确认并保持一致。"),
            messages(3));
        assertEquals(List.of("工号E001：当前定调薪项目津贴没有可用薪等、薪档，请确认。"), messages(4));
        assertEquals(List.of("工号E001：当前定调薪项目津贴二没有可用薪等、薪档，请确认。"), messages(7));
        // The bonus does not use ranks in that version.
        assertEquals(List.of("薪档“R1”不在薪酬标准表“标准表一”范围内，请调整。"), messages(5));
    }

    @Test
    void fileReasonItemAndStructureMustLieInPermittedOrgs() {
        // Only org 38 is permitted, while the file, reason, item and structure all lie in org 31,
        // so all four are named in one message.
        System.setProperty("swc.permorgs", "38");

        Map<String, Object> result = validate(initRow(1));

        assertTrue(result.isEmpty());
        String msg = messages(1).get(0);
        assertTrue(msg.startsWith("当前没有") && msg.endsWith("权限，请确认。"));
        // The order of names within the message is not fixed, so they are compared as a set.
        assertEquals(Set.of("定调薪档案:F001", "定调薪原因:初始化", "定调薪项目:基本工资", "薪酬结构:结构一"),
            Set.of(msg.substring("当前没有".length(), msg.length() - "权限，请确认。".length()).split("，")));
    }

    @Test
    void documentsInTransitBlockTheEmployeeUnlessTheCheckIsSkipped() {
        // Candidate bill S1 in status "A" lists depemp 12 and blocks row 1 with the candidate
        // message.
        DynamicObject candidateBill = row("hcdm_singlecandsetsalappl", 61, "billno", "S1", "billstatus", "A");
        entry(candidateBill, "candsetsalperson", "depemp", depemp);
        validate(initRow(1));
        assertEquals(List.of(CANDIDATE), messages(1));

        // Status "C" lifts that block, so row 2 is stopped only by approval bill A1 in status "B",
        // which names the employee and file 41.
        candidateBill.set("billstatus", "C");
        row("hcdm_adjapprbill", 62, "billno", "A1", "billstatus", "B");
        row("hcdm_adjapprperson", 63, "adjapprbill", 62L, "employee", emp, "adjfile", file);
        validate(initRow(2));
        assertEquals(List.of("当前员工存在在途的员工定调薪申请单，暂不可进行定调薪数据初始化，请确认。"), messages(2));

        // Bill A1 is still in transit, yet row 3 passes once the check is skipped.
        System.setProperty(SKIP_IN_TRANSIT, "true");
        assertEquals(Set.of(3L), groupData(validate(initRow(3))).get("F001").keySet());
    }

    @Test
    void datesMayNotOverlapWithinTheTaskOrWithExistingRecords() {
        // Person 81 has the employee number, org, country and scheme of the rows without a file,
        // which links record 72 to them; record 71 belongs to file 41.
        row("hcdm_decadjrelperson", 81, "empnumber", "E001", "org", org, "country", country, "stdscm", 21L);
        row("hcdm_salaryadjrecord", 71, "salaryadjfile", file, "relpersonid", 81L, "standarditem", item,
            "datasource", "1", "bsed", date("2023-01-01"), "bsled", date("2023-12-31"));
        // a record of the same person without a file, found by employee number, org, country and scheme
        row("hcdm_salaryadjrecord", 72, "relpersonid", 81L, "standarditem", item, "datasource", "1",
            "bsed", date("2022-01-01"), "bsled", date("2022-12-31"));

        // Rows without bsled run open-ended, so rows 3 and 4 both start 2026-01-01 and are
        // reported as a repeated start rather than an overlap, while rows 1 and 2 share 2024-03-01
        // to 2024-06-30.
        Map<String, Object> result = validate(initRow(1, "bsled", date("2024-06-30")),
            initRow(2, "bsed", date("2024-03-01"), "bsled", date("2024-12-31")),
            initRow(3, "bsed", date("2026-01-01")),
            initRow(4, "bsed", date("2026-01-01")),
            initRow(5, "bsed", date("2027-05-01"), "bsled", date("2027-04-01")),
            initRow(6, "bsed", date("2023-06-01"), "bsled", date("2023-08-31")),
            initRow(7, "bsed", date("2025-01-01"), "bsled", date("2025-12-31")),
            initRow(8, "salaryadjfile", null, "bsed", date("2022-06-01"), "bsled", date("2022-08-31")),
            initRow(9, "salaryadjfile", null, "bsed", date("2023-06-01"), "bsled", date("2023-08-31")));

        String overlap = "当前数据与任务中其他数据存在生失效日期重叠，请调整。";
        assertEquals(List.of(overlap), messages(1));
        assertEquals(List.of(overlap), messages(2));
        assertEquals(List.of("当前数据与任务中其他数据生效日期重复，请调整。"), messages(3));
        assertEquals(List.of("当前数据与任务中其他数据生效日期重复，请调整。"), messages(4));
        assertEquals(List.of("生效日期需小于等于失效日期，请调整。"), messages(5));
        String recordOverlap = "当前数据与员工定调薪档案（若员工没有档案则需满足同一薪酬管理组织、薪酬管理属地、薪酬体系）下数据生失效日期重叠，请调整。";
        // Rows 6 and 9 have the same dates but lie in different groups, so they do not count as a
        // task overlap; row 6 fails only against record 71 of its file.
        assertEquals(List.of(recordOverlap), messages(6));
        assertEquals(List.of(recordOverlap), messages(8));
        // Row 7 ends the day before rows 3 and 4 begin and after row 2 ends, so it meets no other
        // dates.
        assertEquals(Set.of(7L), groupData(result).get("F001").keySet());
        // row 9 meets only the dates of the file's record 71
        assertEquals(Set.of(9L), groupData(result).get("E001组织一中国体系一").keySet());
    }

    @Test
    void anExistingCandidateRecordFailsTheWholeGroup() {
        // Person 81 matches the no-file key, so record 82 with datasource "2" marks that group as
        // holding candidate data; record 83 does the same for file 41.
        DynamicObject person = row("hcdm_decadjrelperson", 81, "empnumber", "E001", "org", org, "country", country,
            "stdscm", 21L);
        row("hcdm_salaryadjrecord", 82, "relpersonid", person.getLong("id"), "datasource", "2",
            "standarditem", item, "bsed", date("2022-01-01"));
        row("hcdm_salaryadjrecord", 83, "salaryadjfile", file, "datasource", "2", "standarditem", item,
            "bsed", date("2022-01-01"));

        // Rows 2 and 4 end in 2021, before either candidate record starts in 2022, and fail all
        // the same.
        Map<String, Object> result = validate(initRow(1, "salaryadjfile", null),
            initRow(2, "salaryadjfile", null, "bsed", date("2021-01-01"), "bsled", date("2021-12-31")),
            initRow(3), initRow(4, "bsed", date("2021-01-01"), "bsled", date("2021-12-31")));

        assertTrue(result.isEmpty());
        for (long mid = 1; mid <= 4; mid++) {
            assertEquals(List.of(CANDIDATE), messages(mid));
        }
    }

    /**
     * An imported row of file F001 that passes every stage; the pairs change or clear its fields.
     */
    private DynamicObject initRow(long mid, Object... changes) {
        // Grade and rank rows 91 and 92 carry only names, so validation has to resolve them
        // against the standard version.
        DynamicObject row = row("hcdm_salaryadjrecordquery", mid, "hcdm_decadjrelperson.empnumber", "E001",
            "hcdm_decadjrelperson.org", org, "hcdm_decadjrelperson.country", country,
            "hcdm_decadjrelperson.empgroup", 34L, "hcdm_decadjrelperson.salaystructure", structure,
            "hcdm_decadjrelperson.stdscm", scm, "hcdm_decadjrelperson.assoadminorg", 33L,
            "hcdm_decadjrelperson.adminorg", 35L, "hcdm_decadjrelperson.position", 36L,
            "salaryadjfile", file, "needpush", true, "standarditem", item, "salaryadjrsn", rsn,
            "frequency", 1L, "currency", 1L, "amount", 1000, "bsed", date("2024-01-01"),
            "grade", row("hcdm_salarygradeentrytodb", 91, "name", "G1"),
            "rank", row("hcdm_rankgradeentrytodb", 92, "name", "R1"));
        // changes holds name/value pairs and so needs an even length; a null value clears the
        // field, which the tests use to drop a file, a key field or a grade.
        for (int i = 0; i < changes.length; i += 2) {
            row.set((String) changes[i], changes[i + 1]);
        }
        return row;
    }

    private Map<String, Object> validate(DynamicObject... rows) {
        Map<Long, DynamicObject> dataMap = new LinkedHashMap<>();
        // LinkedHashMap keeps the order of the arguments; rows sharing an id would replace one
        // another.
        Arrays.stream(rows).forEach(row -> dataMap.put(row.getLong("id"), row));
        // A fresh InitInParam on each call; only dataMap and out carry test data.
        return HCDMInitValidateHelper.initValidate(dataMap, out, new InitInParam());
    }

    private List<String> messages(long mid) {
        // Gives null for a row with no errors.
        return out.getErrorMsgs().get(mid);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<Long, DynamicObject>> groupData(Map<String, Object> result) {
        // initValidate returns a Map<String, Object>, so the group map has to be cast unchecked.
        return (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
    }
}
