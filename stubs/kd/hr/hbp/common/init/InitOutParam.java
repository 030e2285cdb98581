/* Stand-in for the platform's InitOutParam: the error messages of an initialization run, per row id. */
package kd.hr.hbp.common.init;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitOutParam {

    private final Map<Long, List<String>> errorMsgs = new LinkedHashMap<>();

    public void addErrorMsg(Long id, String msg) {
        errorMsgs.computeIfAbsent(id, key -> new ArrayList<>()).add(msg);
    }

    public Map<Long, List<String>> getErrorMsgs() {
        return errorMsgs;
    }
}
