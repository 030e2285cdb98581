/*
 * Runs the helpers as the module's import and initialization plug-ins call them, on the small data
 * set of the tests (ImportData: employee E001 with file F001, its scheme, structure, standard table,
 * grades and ranks) in the platform stand-in's store. Run: mvn -B -q test-compile exec:java
 */
package kd.swc.hcdm.example;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.row;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.init.InitInParam;
import kd.hr.hbp.common.init.InitOutParam;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hcdm.business.adjapprbill.AdjBillEntryImpHelper;
import kd.swc.hcdm.business.decadjrecord.DecAdjRecordHRImportHelper;
import kd.swc.hcdm.business.decadjrecord.ImportData;
import kd.swc.hcdm.business.helper.CommonHcdmBizHelper;
import kd.swc.hcdm.business.init.HCDMInitValidateHelper;
import kd.swc.hcdm.business.matchprop.entity.MatchStdTableWithAdjFileParam;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * Runs three separate scenarios on one shared ImportData. initData changes the empgroup and
 * assoadminorg values on data.fileVersion, so anything that reads that version afterwards sees 50
 * and 60.
 */
public class SalaryAdjustmentExample {

    /**
     * The calls are independent of one another. Each one prints its own results to standard
     * output.
     */
    public static void main(String[] args) {
        ImportData data = new ImportData();
        importRecords(data);
        initData(data);
        documentsInTransit(data);
    }

    /**
     * One bill of two rows: row 2 is good, row 3 takes effect before 1900-01-01. As the plug-in does,
     * only the rows that pass are filled and saved.
     */
    private static void importRecords(ImportData data) {
        ImportBillData bill = ImportData.bill(ImportData.EMP,
            List.of(ImportData.record(2), ImportData.record(3, "bsed", date("1899-12-31"))));
        // validate records each failing row under the sheet's name. resolveFiles returns the
        // adjustment file found for each row, keyed by the row's $excelIndex. The loop below casts
        // those values to DynamicObject and reads their id.
        ImportLog log = data.validate(bill);
        Map<Integer, Object> fileMap = data.resolveFiles(log, bill);
        System.out.println("Import, row errors: " + log.getRowErrors().get(ImportData.SHEET));

        // The keys are Excel row indexes. They are compared with each record's $excelIndex, so a
        // record is dropped exactly when its own row has an error.
        Set<Integer> errorRows = log.getRowErrors().get(ImportData.SHEET).keySet();
        List<JSONObject> records = bill.getData().getJSONArray("hcdm_salaryadjrecord").toJavaList(JSONObject.class)
            .stream().filter(rec -> !errorRows.contains(rec.getInteger("$excelIndex"))).collect(Collectors.toList());
        // A new bill holding only the passing rows is built. Packing and saving therefore never
        // see the rejected row.
        ImportBillData passed = ImportData.bill(ImportData.EMP, records);
        // One match parameter is built per passing record: the file row id, the item id and bsed.
        // getMatchStdResult keys its answer by that file id and then by item id.
        List<MatchStdTableWithAdjFileParam> params = new ArrayList<>();
        for (JSONObject record : records) {
            MatchStdTableWithAdjFileParam param = new MatchStdTableWithAdjFileParam();
            param.setAdjFileId(((DynamicObject) fileMap.get(record.getInteger("$excelIndex"))).getLong("id"));
            param.setStdItemId(record.getJSONObject("standarditem").getLong("id"));
            param.setBsed(record.getDate("bsed"));
            params.add(param);
        }
        // The same array is filled with base data by the packing call and then handed to
        // recordVersionSlice. Both calls must receive this one array.
        Object[] objects = ImportData.objects(passed);
        DecAdjRecordHRImportHelper.packBaseDataForDynamicObject(data.baseDataMap, List.of(passed), objects, fileMap,
            AdjBillEntryImpHelper.getMatchStdResult(params));
        // Maps each reason id to its attributiontype code, the same codes AdjAttributionType
        // defines ("1" and "2"). recordVersionSlice uses this map to tell the two kinds of record
        // apart.
        Map<Long, String> reasonTypes = Arrays.stream(DecAdjRecordHRImportHelper.querySalaryadjustrsn(
            Set.of(ImportData.DEC_RSN, ImportData.ADJ_RSN)))
            .collect(Collectors.toMap(rsn -> rsn.getLong("id"), rsn -> rsn.getString("attributiontype")));
        DecAdjRecordHRImportHelper.recordVersionSlice(reasonTypes, objects);

        // An empty selection and no filters read back every stored salary adjustment record. This
        // shows what the slicing and saving wrote, including dotted reference fields.
        for (DynamicObject saved : new SWCDataServiceHelper("hcdm_salaryadjrecord").query("", new QFilter[0])) {
            System.out.println("Saved record " + saved.getLong("id") + ": file " + saved.getLong("salaryadjfile.id")
                + ", item " + saved.getLong("standarditem.id") + String.format(", from %tF, grade ", saved.getDate("bsed"))
                + saved.getString("grade.name") + ", rank " + saved.getString("rank.name") + ", amount "
                + saved.getBigDecimal("amount"));
        }
    }

    /**
     * Initial data of file F001 before the imported record: row 1 passes, row 2 lacks its amount.
     */
    private static void initData(ImportData data) {
        // Sets the file version's empgroup and assoadminorg to the same 50 and 60 that both rows
        // carry under hcdm_decadjrelperson. This keeps the rows consistent with the file on those
        // fields.
        data.fileVersion.set("empgroup", 50L);
        data.fileVersion.set("assoadminorg", 60L);
        // The rows are keyed by their id, mid, and kept in insertion order 1, 2.
        Map<Long, DynamicObject> rows = new LinkedHashMap<>();
        // The two rows differ only in amount (4000 versus null) and in their grade and rank ids
        // (901/911 and 902/912).
        for (long mid = 1; mid <= 2; mid++) {
            rows.put(mid, row("hcdm_salaryadjrecordquery", mid, "salaryadjfile", data.fileBo,
                "hcdm_decadjrelperson.empnumber", ImportData.EMP, "hcdm_decadjrelperson.org", 10L,
                "hcdm_decadjrelperson.country", 20L, "hcdm_decadjrelperson.empgroup", 50L,
                "hcdm_decadjrelperson.assoadminorg", 60L, "hcdm_decadjrelperson.adminorg", 30L,
                "hcdm_decadjrelperson.position", 40L, "hcdm_decadjrelperson.salaystructure", data.structure,
                "hcdm_decadjrelperson.stdscm", data.fileVersion.get("stdscm"), "needpush", true,
                "standarditem", ImportData.ITEM, "salaryadjrsn", ImportData.DEC_RSN, "frequency", ImportData.FREQ,
                "currency", 1L, "amount", mid == 1 ? 4000 : null, "bsed", date("2024-01-01"),
                "bsled", date("2024-02-29"), "grade", row("hcdm_salarygradeentrytodb", 900 + mid, "name", "一级"),
                "rank", row("hcdm_rankgradeentrytodb", 910 + mid, "name", "A")));
        }
        // out collects the per-row messages. The returned map carries the passing rows under
        // "groupData".
        InitOutParam out = new InitOutParam();
        Map<String, Object> result = HCDMInitValidateHelper.initValidate(rows, out, new InitInParam());
        System.out.println("Initialization, row messages: " + out.getErrorMsgs());
        // groupData maps each group name to the rows that passed, keyed by row id.
        Map<String, Map<Long, DynamicObject>> groups = (Map<String, Map<Long, DynamicObject>>) result.get("groupData");
        groups.forEach((group, passed) -> passed.forEach((mid, dy) -> System.out.println("Initialization, passed in "
            + group + ": row " + mid + ", standard " + dy.getLong("salarystd.id") + ", grade " + dy.getLong("grade.id")
            + ", rank " + dy.getLong("rank.id"))));
    }

    /**
     * An approval bill of E001 still in approval.
     */
    private static void documentsInTransit(ImportData data) {
        // Bill 950 has billstatus "B". A person row ties employee E001 and the file to it, and the
        // lookup below is made by employee id.
        row("hcdm_adjapprbill", 950, "billno", "TZ-0001", "billstatus", "B");
        row("hcdm_adjapprperson", 951, "adjapprbill", 950L, "employee", data.employee, "adjfile", data.fileBo);
        System.out.println("Bills in transit by employee: "
            + CommonHcdmBizHelper.getInvalidAdjBillByEmployeeId(Set.of(data.employee.getLong("id"))));
    }
}
