package kd.swc.hcdm.business.decadjrecord;

import static kd.swc.hcdm.TestStore.date;
import static kd.swc.hcdm.TestStore.entry;
import static kd.swc.hcdm.TestStore.row;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * A minimal consistent data set for the record import, and bills over it. Employee E001 (person
 * 张三, depemp 3) has file F001: bo 100, version 101 from 2024-01-01, org 10, country 20, admin org
 * 30, position 40, under scheme 300 (version 301) and structure 400. The structure holds item 500
 * (基本工资) with standard table 600, whose version 601 has frequency 700 (月, country 20), ranks in
 * use, grades 一级 (ranks A, B) and 二级 (rank A). Reasons: 801 setting, 802 adjustment.
 */
public final class ImportData {

    public static final String SHEET = "sheet1";
    public static final String EMP = "E001";
    public static final String FILE = "F001";
    public static final long FILE_BO = 100L;
    public static final long FILE_V = 101L;
    public static final long ITEM = 500L;
    public static final long FREQ = 700L;
    public static final long DEC_RSN = 801L;
    public static final long ADJ_RSN = 802L;

    public DynamicObject person;
    public DynamicObject employee;
    public DynamicObject depemp;
    public DynamicObject fileBo;
    public DynamicObject fileVersion;
    public DynamicObject structure;
    public DynamicObject stdVersion;
    /** baseDataMap of the last {@link #validate} */
    public Map<String, Object> baseDataMap;

    public ImportData() {
        person = row("hrpi_person", 1, "number", "P001", "name", "张三");
        employee = row("hrpi_employee", 2, "empnumber", EMP, "person", person);
        depemp = row("hrpi_depemp", 3, "employee", employee, "person", person);
        row("hrpi_percre", 4, "person", person, "number", "110101199001011234");
        DynamicObject rel = row("hrpi_empposorgrel", 5, "employee", employee, "depemp", depemp, "adminorg", 30L,
            "position", 40L, "startdate", date("2020-01-01"), "businessstatus", "1");
        row("hrpi_empjobrel", 6, "employee", employee, "joblevel", row("hbjm_joblevel", 7, "name", "P5"),
            "jobgrade", row("hbjm_jobgrade", 8, "name", "G3"), "startdate", date("2020-01-01"),
            "businessstatus", "1");
        DynamicObject item = row("hsbs_standarditem", ITEM, "number", "I01", "name", "基本工资");
        DynamicObject frequency = row("hsbs_frequency", FREQ, "number", "M", "name", "月", "country", 20L);
        DynamicObject scm = versioned("hcdm_stdscm", 300, "2020-01-01", "number", "S01", "name", "标准体系")[0];
        DynamicObject[] std = versioned("hcdm_salarystandard", 600, "2020-01-01", "name", "标准表",
            "frequency", frequency);
        stdVersion = std[1];
        entry(stdVersion, "entryentity", "standarditem", item, "userank", "1");
        DynamicObject grade1 = row("hcdm_salarygradeentrytodb", 610, "name", "一级", "salarystd", stdVersion);
        DynamicObject grade2 = row("hcdm_salarygradeentrytodb", 611, "name", "二级", "salarystd", stdVersion);
        DynamicObject rankA = row("hcdm_rankgradeentrytodb", 620, "name", "A", "salarystd", stdVersion);
        entry(grade1, "rankentry", "rank", rankA);
        entry(grade1, "rankentry", "rank", row("hcdm_rankgradeentrytodb", 621, "name", "B", "salarystd", stdVersion));
        entry(grade2, "rankentry", "rank", rankA);
        structure = row("hcdm_salarystructure", 400, "name", "标准结构", "stdscm", scm);
        entry(structure, "entryentity", "standarditem", item, "salarystd", std[0], "ismatchgraderank", "1");
        DynamicObject[] file = versioned("hcdm_adjfileinfo", FILE_BO, "2024-01-01", "number", FILE, "employee", employee,
            "person", person, "depemp", depemp, "empposorgrel", rel, "org", 10L, "country", 20L, "adminorg", 30L,
            "position", 40L, "salaystructure", structure, "stdscm", scm, "enable", "1");
        fileBo = file[0];
        fileVersion = file[1];
        row("bd_currency", 1, "number", "CNY", "issystem", "1", "enable", "1", "amtprecision", 2);
        row("hsbs_salaryadjustrsn", DEC_RSN, "name", "入职定薪", "attributiontype", "1");
        row("hsbs_salaryadjustrsn", ADJ_RSN, "name", "年度调薪", "attributiontype", "2");
    }

    /**
     * Stores a business object (id = boid) and its audited version boid + 1 from bsed, open-ended.
     */
    private static DynamicObject[] versioned(String entity, long boid, String bsed, Object... fields) {
        Object[] head = {"boid", boid, "status", "C", "datastatus", "1", "bsed", date(bsed)};
        Object[] all = Arrays.copyOf(head, head.length + fields.length);
        System.arraycopy(fields, 0, all, head.length, fields.length);
        return new DynamicObject[] {row(entity, boid, all), row(entity, boid + 1, all)};
    }

    /**
     * A record row that passes: setting reason, item 500 from 2024-03-01, frequency 月, grade 一级, rank A.
     * The pairs override its fields; a null value removes the field.
     */
    public static JSONObject record(int rowIndex, Object... pairs) {
        return json(pairs, "$excelIndex", rowIndex, "id", 1000L + rowIndex,
            "salaryadjrsn", ref(DEC_RSN, "入职定薪"), "standarditem", ref(ITEM, "基本工资"),
            "bsed", date("2024-03-01"), "frequency", ref(FREQ, "月"), "grade", name("一级"), "rank", name("A"),
            "amount", 5000);
    }

    /** A person row for the sheet row; the pairs give its fields. */
    static JSONObject person(int rowIndex, Object... pairs) {
        return json(pairs, "$excelIndex", rowIndex, "id", 2000L + rowIndex);
    }

    static JSONObject ref(long id, String name) {
        return json(new Object[0], "id", id, "name", name);
    }

    static JSONObject name(String name) {
        return json(new Object[0], "name", name);
    }

    private static JSONObject json(Object[] pairs, Object... base) {
        JSONObject obj = new JSONObject();
        for (Object[] kv : new Object[][] {base, pairs}) {
            for (int i = 0; i < kv.length; i += 2) {
                if (kv[i + 1] == null) {
                    obj.remove(kv[i]);
                } else {
                    obj.put((String)kv[i], kv[i + 1]);
                }
            }
        }
        return obj;
    }

    /** A bill of employee empnumber with the record rows and, when given, person rows. */
    public static ImportBillData bill(String empnumber, List<JSONObject> records, JSONObject... persons) {
        JSONObject data = new JSONObject();
        data.put("hcdm_adjfileinfo", json(new Object[0], "employee", json(new Object[0], "empnumber", empnumber)));
        data.put("hcdm_salaryadjrecord", new JSONArray(List.copyOf(records)));
        if (persons.length > 0) {
            data.put("hcdm_decadjrelperson", new JSONArray(List.copyOf(Arrays.asList(persons))));
        }
        return new ImportBillData(SHEET, 1, 100, data);
    }

    /** Runs dataValidate over the bills as the import plug-in does. */
    public ImportLog validate(ImportBillData... bills) {
        Set<String> empNumbers = new HashSet<>();
        Set<String> fileNumbers = new HashSet<>();
        for (ImportBillData bill : bills) {
            empNumbers.add(bill.getData().getJSONObject("hcdm_adjfileinfo").getJSONObject("employee")
                .getString("empnumber"));
            for (Object rec : bill.getData().getJSONArray("hcdm_salaryadjrecord")) {
                JSONObject file = ((JSONObject)rec).getJSONObject("salaryadjfile");
                if (file != null) {
                    fileNumbers.add(file.getString("number"));
                }
            }
        }
        ImportLog log = new ImportLog();
        baseDataMap = new HashMap<>(16);
        DecAdjRecordHRImportHelper.dataValidate(empNumbers, log, fileNumbers, Arrays.asList(bills), baseDataMap);
        return log;
    }

    /**
     * The import plug-in's step after dataValidate: the file version ids turned back into versions,
     * put into baseDataMap, and the rows checked all-or-nothing per file. Returns the file map.
     */
    public Map<Integer, Object> resolveFiles(ImportLog log, ImportBillData... bills) {
        Map<Integer, Object> fileMap = DecAdjRecordHRImportHelper.queryAdjFileByIds((Map<Integer, Object>)
            SerializationUtils.deSerializeFromBase64((String)baseDataMap.get("salaryadjfile.number")));
        baseDataMap.put("salaryadjfile.number", fileMap);
        DecAdjRecordHRImportHelper.fileEqualValidate(Arrays.asList(bills), baseDataMap, log);
        return fileMap;
    }

    /**
     * The entity objects the import framework builds from the bills: one map per bill with the
     * record and person rows; a JSON reference becomes its id, a number other than an id a decimal.
     */
    public static Object[] objects(ImportBillData... bills) {
        Object[] objects = new Object[bills.length];
        for (int i = 0; i < bills.length; i++) {
            Map<String, Object> obj = new HashMap<>(4);
            for (String entity : new String[] {"hcdm_salaryadjrecord", "hcdm_decadjrelperson"}) {
                JSONArray rows = bills[i].getData().getJSONArray(entity);
                if (rows != null) {
                    DynamicObjectCollection coll = new DynamicObjectCollection();
                    rows.forEach(json -> coll.add(entity(entity, (JSONObject)json)));
                    obj.put(entity, coll);
                }
            }
            objects[i] = obj;
        }
        return objects;
    }

    private static DynamicObject entity(String entity, JSONObject json) {
        DynamicObject row = new SWCDataServiceHelper(entity).generateEmptyDynamicObject();
        json.forEach((key, value) -> {
            if (value instanceof JSONObject) {
                value = ((JSONObject)value).getLong("id");
            } else if (value instanceof Number && !"id".equals(key)) {
                value = new BigDecimal(value.toString());
            }
            if (value != null && !"$excelIndex".equals(key)) {
                row.set(key, value);
            }
        });
        return row;
    }
}
