/*
 * Exercises CommonHcdmBizHelper's lookups against rows put into the shared test store. The lookups
 * find which candidate applications, approval bills, unconfirmed bills and pending initialization
 * records are tied to a depemp, employee or adjustment file, and resolve employment from person
 * numbers, org and date. people() runs before each test and builds two persons, three employees,
 * four depemps and four files; tests that need bills or records add them first through
 * approvalBills, billsAwaitingConfirmation or initRecords. Results are compared as sorted bill
 * numbers or ids, so the order the helper returns rows in does not matter.
 */
package kd.swc.hcdm.business.helper;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.entry;
import static kd.swc.hcdm.TestStore.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.swc.hcdm.StoreTest;
import kd.swc.hcdm.business.adjapprbill.enums.ExcessControlEnum;
import kd.swc.hcdm.business.adjapprbill.enums.OverStandardTypeEnum;
import kd.swc.hcdm.common.enums.ConfirmStatusEnum;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class CommonHcdmBizHelperTest extends StoreTest {

    /**
     * Fixture rows kept from people() so that tests and the row builders can refer to them; they
     * are rebuilt before every test.
     */
    private DynamicObject emp21;
    private DynamicObject emp22;
    private DynamicObject dep11;
    private DynamicObject dep12;
    private DynamicObject file101;
    private DynamicObject file102;
    private DynamicObject file103;

    /**
     * Person P001 works as employee 21 (depemp 11, org 41, first half of 2024; depemp 14, org 43)
     * and then as employee 22 (depemp 12, org 41, from July 2024); P002 is employee 23 (depemp 13,
     * org 42). Files 101 and 102 belong to depemp 11, file 103 to depemp 12, file 104 to depemp 14.
     */
    @BeforeEach
    void people() {
        DynamicObject p1 = row("hrpi_person", 31, "number", "P001");
        DynamicObject p2 = row("hrpi_person", 32, "number", "P002");
        emp21 = employee(21, p1, "2024-01-01", "2024-06-30");
        // Employee 22 is open-ended (2999-12-31), so any date after 2024-07-01 falls in its
        // period.
        emp22 = employee(22, p1, "2024-07-01", "2999-12-31");
        DynamicObject emp23 = employee(23, p2, "2024-01-01", "2999-12-31");
        dep11 = depEmp(11, p1, emp21, 41L, "2024-01-01", "2024-06-30");
        dep12 = depEmp(12, p1, emp22, 41L, "2024-07-01", "2999-12-31");
        DynamicObject dep13 = depEmp(13, p2, emp23, 42L, "2024-01-01", "2999-12-31");
        // Depemp 14 shares employee 21 with depemp 11 but sits in org 43, so the org-41 lookups
        // further down must leave it out.
        DynamicObject dep14 = depEmp(14, p1, emp21, 43L, "2024-01-01", "2024-06-30");
        file101 = row("hcdm_adjfileinfo", 101, "boid", 101L, "depemp", dep11, "employee", emp21);
        file102 = row("hcdm_adjfileinfo", 102, "boid", 102L, "depemp", dep11, "employee", emp21);
        file103 = row("hcdm_adjfileinfo", 103, "boid", 103L, "depemp", dep12, "employee", emp22);
        // File 104 is reached only by id; its depemp 14 has no candidate application, approval
        // bill or record, so every lookup that includes 104 or 14 expects that key to be absent.
        row("hcdm_adjfileinfo", 104, "boid", 104L, "depemp", dep14, "employee", emp21);

        // Candidate applications: S1 (submitted) lists depemps 11 and 12, S2 (approved) 11, S3 (in approval) 13.
        DynamicObject s1 = row("hcdm_singlecandsetsalappl", 1, "billno", "S1", "billstatus", "A");
        entry(s1, "candsetsalperson", "depemp", dep11);
        entry(s1, "candsetsalperson", "depemp", dep12);
        entry(row("hcdm_singlecandsetsalappl", 2, "billno", "S2", "billstatus", "C"), "candsetsalperson", "depemp", dep11);
        entry(row("hcdm_singlecandsetsalappl", 3, "billno", "S3", "billstatus", "B"), "candsetsalperson", "depemp", dep13);
    }

    @Test
    void candidateApplicationsAreFiledOnlyUnderAskedPeopleInTheGivenStatuses() {
        // Depemp 11 asked for with statuses A and C: S1 (A) and S2 (C) both list it, so both come
        // back under key 11.
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getCandSetSalApplidMap(List.of(11L), Set.of("A", "C"));
        // S1 also lists depemp 12, which was not asked for.
        assertEquals(Set.of(11L), bills.keySet());
        assertEquals(List.of("S1", "S2"), numbers(bills.get(11L)));

        // With status A alone only S1 qualifies, giving keys 11 and 12 but not 13, whose S3 has
        // status B. The same S1 object is expected under both keys rather than a copy per key.
        bills = CommonHcdmBizHelper.getCandSetSalApplidMap(List.of(11L, 12L, 13L), Set.of("A"));
        assertEquals(Set.of(11L, 12L), bills.keySet());
        assertEquals(List.of("S1"), numbers(bills.get(11L)));
        assertSame(bills.get(11L).get(0), bills.get(12L).get(0));
    }

    @Test
    void inTransitCandidateApplicationsLeaveApprovedOnesOut() {
        // S2 (status C) lists depemp 11 but is left out, so 11 maps to S1 alone; 13 maps to S3,
        // and 14 has no application and no key.
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getInvalidCandSetSalAppl(Set.of(11L, 13L, 14L));
        assertEquals(Set.of(11L, 13L), bills.keySet());
        assertEquals(List.of("S1"), numbers(bills.get(11L)));
        assertEquals(List.of("S3"), numbers(bills.get(13L)));

        // The same selection as bill numbers instead of rows.
        assertEquals(Map.of(11L, Set.of("S1"), 13L, Set.of("S3")),
                CommonHcdmBizHelper.getCandSetSalApplidInTransitMap(Set.of(11L, 13L, 14L)));
    }

    @Test
    void candidateApplicationsByAdjFileGoThroughTheFilesDepEmp() throws Exception {
        // Files are mapped to applications through their depemp. Files 101 and 102 share depemp
        // 11, so the test expects the very same list object under both.
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(
                Set.of(101L, 102L, 103L, 104L, 999L), Set.of("A", "B"));
        // File 104's depemp has no application; 999 is no file.
        assertEquals(Set.of(101L, 102L, 103L), bills.keySet());
        assertEquals(List.of("S1"), numbers(bills.get(101L)));
        assertSame(bills.get(101L), bills.get(102L));
        assertEquals(List.of("S1"), numbers(bills.get(103L)));
    }

    /**
     * Approval bills B1 (A), B2 (C), B3 (G), B4 (D): file 101 has B1, file 102 B2 and B4,
     * file 103 B2 and B3.
     */
    private void approvalBills() {
        DynamicObject b1 = row("hcdm_adjapprbill", 201, "billno", "B1", "billstatus", "A");
        DynamicObject b2 = row("hcdm_adjapprbill", 202, "billno", "B2", "billstatus", "C");
        DynamicObject b3 = row("hcdm_adjapprbill", 203, "billno", "B3", "billstatus", "G");
        DynamicObject b4 = row("hcdm_adjapprbill", 204, "billno", "B4", "billstatus", "D");
        apprPerson(251, file101, b1);
        apprPerson(252, file102, b2);
        apprPerson(253, file102, b4);
        apprPerson(254, file103, b2);
        apprPerson(255, file103, b3);
    }

    @Test
    void approvalBillsInTransitByAdjFile() {
        approvalBills();
        // Of the statuses A, C, G and D, only C is dropped: file 101 keeps B1, file 102 keeps B4
        // but not B2, and file 103 keeps B3 but not B2.
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getInvalidAdjApprBillByAdjFileId(Set.of(101L, 102L, 103L, 104L));
        assertEquals(Set.of(101L, 102L, 103L), bills.keySet());
        assertEquals(List.of("B1"), numbers(bills.get(101L)));
        assertEquals(List.of("B4"), numbers(bills.get(102L)));
        assertEquals(List.of("B3"), numbers(bills.get(103L)));
    }

    @Test
    void approvalBillsInTransitByDepEmpMergeTheFilesOfOnePerson() {
        approvalBills();
        // Depemp 11 owns files 101 and 102, so its list merges B1 and B4. Depemp 14 owns file 104,
        // which has no bill, and gets no key.
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpId(Set.of(11L, 12L, 14L));
        assertEquals(Set.of(11L, 12L), bills.keySet());
        assertEquals(List.of("B1", "B4"), numbers(bills.get(11L)));
        assertEquals(List.of("B3"), numbers(bills.get(12L)));
    }

    @Test
    void approvalBillsForCandidateValidationAlsoCountApprovedOnes() {
        approvalBills();
        // Here status C counts as well, so B2 shows up under both 11 (through file 102) and 12
        // (through file 103).
        Map<Long, List<DynamicObject>> bills = CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set.of(11L, 12L));
        assertEquals(List.of("B1", "B2", "B4"), numbers(bills.get(11L)));
        assertEquals(List.of("B2", "B3"), numbers(bills.get(12L)));
    }

    /**
     * Bills T1 (B, no scheme) and T2..T5 (C) under schemes that ask for confirmation (T2, T4), do
     * not enable it (T3) or sync on another condition (T5). Employee 21 (file 101) has T1 and T2;
     * employee 22 (file 103) has T2..T5. Unconfirmed: T2 on file 101, T3 and T5 on file 103;
     * confirmed: T2 and T4 on file 103.
     */
    private void billsAwaitingConfirmation() {
        // The three schemes differ in one field each: enableconfirm true with datasyncondition
        // "2", enableconfirm false, or datasyncondition "1".
        DynamicObject asks = row("hcdm_salaryadjscm", 401, "enableconfirm", true, "datasyncondition", "2");
        DynamicObject off = row("hcdm_salaryadjscm", 402, "enableconfirm", false, "datasyncondition", "2");
        DynamicObject other = row("hcdm_salaryadjscm", 403, "enableconfirm", true, "datasyncondition", "1");
        DynamicObject t1 = row("hcdm_adjapprbill", 301, "billno", "T1", "billstatus", "B");
        DynamicObject t2 = row("hcdm_adjapprbill", 302, "billno", "T2", "billstatus", "C", "salaryadjscm", asks);
        DynamicObject t3 = row("hcdm_adjapprbill", 303, "billno", "T3", "billstatus", "C", "salaryadjscm", off);
        DynamicObject t4 = row("hcdm_adjapprbill", 304, "billno", "T4", "billstatus", "C", "salaryadjscm", asks);
        DynamicObject t5 = row("hcdm_adjapprbill", 305, "billno", "T5", "billstatus", "C", "salaryadjscm", other);
        apprPerson(351, file101, t1);
        apprPerson(352, file101, t2);
        apprPerson(353, file103, t2);
        apprPerson(354, file103, t3);
        apprPerson(355, file103, t4);
        apprPerson(356, file103, t5);
        String unconfirmed = ConfirmStatusEnum.UN_CONFIRM.getCode();
        confirmPerson(451, t2, file101, unconfirmed);
        // Confirmation is stored per bill and file: T2 stays unconfirmed on file 101 but is
        // confirmed on file 103.
        confirmPerson(452, t2, file103, "1");
        confirmPerson(453, t3, file103, unconfirmed);
        confirmPerson(454, t4, file103, "1");
        confirmPerson(455, t5, file103, unconfirmed);
    }

    @Test
    void billNumbersByEmployeeAddApprovedBillsTheirPersonHasNotConfirmed() {
        billsAwaitingConfirmation();
        // Employee 21 gets T1, which is in status B, and T2, which is in status C but unconfirmed
        // on file 101 under a confirming scheme. Employee 22 drops out: T2 and T4 are confirmed,
        // T3's scheme has confirmation off, and T5's scheme syncs on condition "1".
        assertEquals(Map.of(21L, Set.of("T1", "T2")),
                CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(Set.of(21L, 22L, 23L)));
    }

    @Test
    void billNumbersByDepEmp() {
        billsAwaitingConfirmation();
        // The same outcome keyed by depemp: 11 (files 101 and 102) gets T1 and T2, while 12 (file
        // 103) has nothing left.
        assertEquals(Map.of(11L, Set.of("T1", "T2")), CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(Set.of(11L, 12L)));
    }

    /**
     * Initialization records: 601 (file 101, pending) and 605 (file 103, datastatus -3) count;
     * 602 is done, 603 has a datastatus outside the set, 604 did not come from initialization.
     */
    private void initRecords() {
        row("hcdm_decadjrelperson", 701, "depemp", dep11);
        row("hcdm_decadjrelperson", 702, "depemp", dep12);
        // initRecord arguments are file, initdatasource, initstatus, datastatus and relation
        // person. Only 601 and 605 combine source "1", a status other than "2" and a datastatus of
        // "1" or "-3".
        initRecord(601, file101, "1", "0", "1", 701L);
        initRecord(602, file101, "1", "2", "1", 701L);
        initRecord(603, file102, "1", "1", "-1", 701L);
        initRecord(604, file102, "2", "0", "1", 701L);
        initRecord(605, file103, "1", "1", "-3", 702L);
    }

    @Test
    void pendingInitRecordsByAdjFile() throws Exception {
        initRecords();
        // File 102 holds only 603 and 604, both excluded, so 102 gets no key.
        Map<Long, List<DynamicObject>> records = CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(Set.of(101L, 102L, 103L));
        assertEquals(Set.of(101L, 103L), records.keySet());
        assertEquals(List.of(601L), ids(records.get(101L)));
        assertEquals(List.of(605L), ids(records.get(103L)));
    }

    @Test
    void pendingInitRecordsByDepEmpGoThroughTheRelationPerson() {
        initRecords();
        // The keys follow each record's relation person: 701 points to depemp 11 and 702 to depemp
        // 12. Depemp 13 has neither.
        Map<Long, List<DynamicObject>> records = CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(Set.of(11L, 12L, 13L));
        assertEquals(Set.of(11L, 12L), records.keySet());
        assertEquals(List.of(601L), ids(records.get(11L)));
        assertEquals(List.of(605L), ids(records.get(12L)));
    }

    @Test
    void employmentByNumbersAndOrgsOfEveryPeriod() {
        // Depemps 13 (org 42) and 14 (org 43) fail the org filter, leaving 11 and 12 for P001;
        // P002 has nothing in org 41.
        assertEquals(List.of(11L, 12L), ids(Arrays.asList(
                CommonHcdmBizHelper.queryEmployeeFromHrpi(Set.of("P001", "P002"), Set.of(41L)))));
    }

    @Test
    void employmentOnADateKeepsRecordsCoveringItBoundsIncluded() {
        // Both bounds count: depemp 11 ends on 2024-06-30 and depemp 12 starts on 2024-07-01. A
        // null date applies no date filter.
        assertEquals(List.of(11L), ids(Arrays.asList(CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", 41L, date("2024-06-30")))));
        assertEquals(List.of(12L), ids(Arrays.asList(CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", 41L, date("2024-07-01")))));
        assertEquals(List.of(11L, 12L), ids(Arrays.asList(CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", 41L, null))));
        // A date with no match gives an empty array, whereas the empty-input cases at the end give
        // null.
        assertEquals(0, CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", 41L, date("2023-12-31")).length);
    }

    @Test
    void employeesByIds() {
        // Id 99 has no employee row and is simply missing from the result.
        DynamicObject[] employees = CommonHcdmBizHelper.queryEmployeeByIds(Set.of(21L, 23L, 99L));
        assertEquals(List.of(21L, 23L), ids(Arrays.asList(employees)));
    }

    @Test
    void matchEmployeePrefersTheCoveringOneElseTheSoonestToStart() {
        // A null date returns both of P001's org-41 depemps, 11 and 12, and they serve as the
        // candidate list.
        DynamicObject[] depEmps = CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", 41L, null);
        Map<Long, DynamicObject> employees = Arrays.stream(CommonHcdmBizHelper.queryEmployeeByIds(Set.of(21L, 22L)))
                .collect(Collectors.toMap(emp -> emp.getLong("id"), emp -> emp));
        // Only depemp 12 covers 2025-01-01, so its employee 22 is returned.
        assertEquals(22L, matched("2025-01-01", Arrays.asList(depEmps), employees));

        // Bounds included; a covering employee wins over one listed earlier that starts later.
        List<DynamicObject> laterFirst = List.of(dep12, dep11);
        assertEquals(21L, matched("2024-06-30", laterFirst, employees));
        assertEquals(22L, matched("2024-07-01", laterFirst, employees));
        // None covers: the one starting soonest after the date, whatever the list order.
        assertEquals(21L, matched("2023-06-01", laterFirst, employees));
        // Depemps whose employee is not in the map are skipped.
        assertEquals(22L, matched("2024-03-01", laterFirst, Map.of(22L, emp22)));
        // Nothing covers and nothing starts later.
        assertNull(CommonHcdmBizHelper.matchEmployee(date("3000-01-01"), laterFirst, employees));
    }

    @Test
    void employeeOfEachDepEmp() {
        // Depemps 11 and 14 both map to employee 21; unknown id 99 is dropped.
        assertEquals(Map.of(11L, 21L, 12L, 22L, 14L, 21L), CommonHcdmBizHelper.queryEmployeeByDepEmp(Set.of(11L, 12L, 14L, 99L)));
    }

    @Test
    void depEmpsOfEachEmployee() {
        // The reverse lookup collects both depemps of employee 21 into one set.
        assertEquals(Map.of(21L, Set.of(11L, 14L), 22L, Set.of(12L)), CommonHcdmBizHelper.queryDepEmpByEmployee(Set.of(21L, 22L, 99L)));
    }

    @Test
    void emptyInputGivesEmptyMapsOrNull() throws Exception {
        // An empty id list or an empty status set gives an empty map rather than null.
        assertTrue(CommonHcdmBizHelper.getCandSetSalApplidMap(List.of(), Set.of("A")).isEmpty());
        assertTrue(CommonHcdmBizHelper.getCandSetSalApplidMap(List.of(11L), Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(null, Set.of("A")).isEmpty());
        assertTrue(CommonHcdmBizHelper.getCandSetSalApplidMapByAdjFile(Set.of(101L), null).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjApprBillByAdjFileId(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpId(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjApprBillByDepEmpIdForCandApplValidation(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjBillByDepEmpId(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjRecordByAdjFileId(null).isEmpty());
        assertTrue(CommonHcdmBizHelper.getInvalidAdjRecordByDepEmpId(null).isEmpty());
        assertTrue(CommonHcdmBizHelper.queryEmployeeByDepEmp(Set.of()).isEmpty());
        assertTrue(CommonHcdmBizHelper.queryDepEmpByEmployee(Set.of()).isEmpty());

        // queryEmployeeFromHrpi returns null when any required input is empty: no numbers, no
        // orgs, an empty person number, or a null org.
        assertNull(CommonHcdmBizHelper.queryEmployeeFromHrpi(Set.of(), Set.of(41L)));
        assertNull(CommonHcdmBizHelper.queryEmployeeFromHrpi(Set.of("P001"), Set.of()));
        assertNull(CommonHcdmBizHelper.queryEmployeeFromHrpi("", 41L, null));
        assertNull(CommonHcdmBizHelper.queryEmployeeFromHrpi("P001", null, null));
        Map<Long, DynamicObject> employees = Map.of(21L, emp21);
        // matchEmployee returns null for a null date, no depemps, or an empty employee map.
        assertNull(CommonHcdmBizHelper.matchEmployee(null, List.of(dep11), employees));
        assertNull(CommonHcdmBizHelper.matchEmployee(date("2024-03-01"), List.of(), employees));
        assertNull(CommonHcdmBizHelper.matchEmployee(date("2024-03-01"), List.of(dep11), Map.of()));
    }

    @Test
    void excessControlTipForEachLevelAndType() {
        String cannot = ExcessControlEnum.CANNOT_EXCCONTROL.getCode();
        String can = ExcessControlEnum.CAN_EXCCONTROL.getCode();
        String below = OverStandardTypeEnum.BELOW_LIMIT.getCode();
        String upper = OverStandardTypeEnum.UPPER_LIMIT.getCode();
        // The cannot-exceed level appends a request to adjust, while the can-exceed level only
        // states the breach. An unknown level or type code gives null.
        assertEquals("张三（E001）：基本工资的金额低于下限，请调整。", tip(cannot, below));
        assertEquals("张三（E001）：基本工资的金额高于上限，请调整。", tip(cannot, upper));
        assertEquals("张三（E001）：基本工资的金额低于下限。", tip(can, below));
        assertEquals("张三（E001）：基本工资的金额高于上限。", tip(can, upper));
        assertNull(tip("9", below));
        assertNull(tip(cannot, "9"));
    }

    @Test
    void systemParamsAndSkipSwitches() {
        Map<String, Supplier<String>> switches = Map.of(
                "SWC_HCDM_ADJRECORD_INIT_SKIP_CHECK_IN_TRANSIT", CommonHcdmBizHelper::isSkipCheckInTransitForInit,
                "SWC_HCDM_ADJRECORD_IMPORT_SKIP_CHECK_IN_TRANSIT", CommonHcdmBizHelper::isSkipCheckInTransitForImport,
                "SWC_HCDM_ADJRECORD_REVISION_SKIP_CHECK_IN_TRANSIT", CommonHcdmBizHelper::isSkipCheckInTransitForRevision,
                "SWC_HCDM_CANDSETSALAPPL_SKIP_CHECK_IN_TRANSIT", CommonHcdmBizHelper::isSkipCheckInTransitForCandidateBill,
                "SWC_HCDM_ADJAPPRBILL_SKIP_CHECK_IN_TRANSIT", CommonHcdmBizHelper::isSkipCheckInTransitForAdjApprBill);
        String key = "SWC_HCDM_TEST_PARAM";
        try {
            // Each switch must read "false" while its property is unset and "true" once set. The
            // property is cleared inside the loop so the next switch starts from the default.
            for (Map.Entry<String, Supplier<String>> skip : switches.entrySet()) {
                assertEquals("false", skip.getValue().get(), skip.getKey());
                System.setProperty(skip.getKey(), "true");
                assertEquals("true", skip.getValue().get(), skip.getKey());
                System.clearProperty(skip.getKey());
            }
            // Without a property, the one-argument getSystemParam returns "false" and the
            // two-argument form returns the given default; a set property wins over both.
            assertEquals("false", CommonHcdmBizHelper.getSystemParam(key));
            assertEquals("none", CommonHcdmBizHelper.getSystemParam(key, "none"));
            System.setProperty(key, "42");
            assertEquals("42", CommonHcdmBizHelper.getSystemParam(key));
        } finally {
            // Clearing again in finally keeps a failed assertion from leaving properties set for
            // later tests in the same JVM.
            switches.keySet().forEach(System::clearProperty);
            System.clearProperty(key);
        }
    }

    private static String tip(String excessControl, String overStandardType) {
        // Fixes the person name, number and item name so that only the level and type vary per
        // assertion.
        return CommonHcdmBizHelper.getExcessControlTip(excessControl, overStandardType, "张三", "E001", "基本工资");
    }

    private static long matched(String bizDate, List<DynamicObject> depEmps, Map<Long, DynamicObject> employees) {
        // Returns the matched employee's id. The caller must expect a match, since a null result
        // throws here.
        return CommonHcdmBizHelper.matchEmployee(date(bizDate), depEmps, employees).getLong("id");
    }

    private static DynamicObject employee(long id, DynamicObject person, String start, String end) {
        return row("hrpi_employee", id, "person", person, "empnumber", "E" + id,
                "startdate", date(start), "enddate", date(end));
    }

    private static DynamicObject depEmp(long id, DynamicObject person, DynamicObject employee, Long adminOrgId,
                                        String start, String end) {
        return row("hrpi_depemp", id, "person", person, "employee", employee, "adminorg", adminOrgId,
                "startdate", date(start), "enddate", date(end));
    }

    private static void apprPerson(long id, DynamicObject file, DynamicObject bill) {
        // Depemp and employee are copied from the file, so the same bill is reachable by file,
        // depemp or employee.
        row("hcdm_adjapprperson", id, "adjfile", file, "adjapprbill", bill,
                "depemp", file.get("depemp"), "employee", file.get("employee"));
    }

    private static void confirmPerson(long id, DynamicObject bill, DynamicObject file, String status) {
        row("hcdm_adjconfirmperson", id, "adjapprovalbill", bill, "adjfile", file, "confirmstatus", status);
    }

    private static void initRecord(long id, DynamicObject file, String source, String status, String dataStatus,
                                   Long relPersonId) {
        // Stores one salary adjustment record; the string codes go in exactly as the callers pass
        // them.
        row("hcdm_salaryadjrecord", id, "salaryadjfile", file, "initdatasource", source, "initstatus", status,
                "datastatus", dataStatus, "relpersonid", relPersonId);
    }

    private static List<String> numbers(Collection<DynamicObject> bills) {
        // Sorting makes the comparison independent of the order the helper returns bills in.
        return bills.stream().map(bill -> bill.getString("billno")).sorted().collect(Collectors.toList());
    }

    /**
     * Also serves arrays through Arrays.asList, and sorts ids for the same reason.
     */
    private static List<Long> ids(Collection<DynamicObject> rows) {
        return rows.stream().map(obj -> obj.getLong("id")).sorted().collect(Collectors.toList());
    }
}
