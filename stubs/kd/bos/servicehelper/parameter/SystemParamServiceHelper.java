/* Stand-in for the platform's SystemParamServiceHelper: a parameter is the Java system property of the same name. */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.param.CustomParam;

public class SystemParamServiceHelper {

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> values = new HashMap<>();
        for (String key : param.getSearchKeySet()) {
            if (System.getProperty(key) != null) {
                values.put(key, System.getProperty(key));
            }
        }
        return values;
    }
}
