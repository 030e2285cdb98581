/* Stand-in for the platform's ImportLog: the messages of an import, by sheet name and row index. */
package kd.hr.impt.common.dto;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ImportLog {

    private final Map<String, ConcurrentHashMap<Integer, List<String>>> rowErrors = new ConcurrentHashMap<>();

    public Map<String, ConcurrentHashMap<Integer, List<String>>> getRowErrors() {
        return rowErrors;
    }

    public void writeRowLog(String sheetName, int startIndex, int endIndex, Integer rowIndex, String msg) {
        rowErrors.computeIfAbsent(sheetName, key -> new ConcurrentHashMap<>())
            .computeIfAbsent(rowIndex, key -> new ArrayList<>()).add(msg);
    }
}
