/*
 * Reads every row of the hcdm_adjfieldmapping entity and turns it into two lookup maps keyed by
 * each row's number: one to a record field name, one to a contrast property id. Each public method
 * runs its own query through queryFieldMapping, so every call reads the entity again and nothing
 * is cached between calls.
 */
package kd.swc.hcdm.business.adjapprbill.adjfieldcfg;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.StringUtils;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * 定调薪明细字段映射：明细字段标识到定调薪人员字段、到对照属性配置
 */
public class AdjDetailFieldMappingHelper {

    private static final String ENTITY_FIELD_MAPPING = "hcdm_adjfieldmapping";

    private AdjDetailFieldMappingHelper() {
    }

    /**
     * 明细字段标识 → 定调薪人员(hcdm_decadjrelperson)字段名
     */
    public static Map<String, String> getAdjDetailFieldToRecordField() {
        Map<String, String> result = new HashMap<>(16);
        for (DynamicObject mapping : queryFieldMapping()) {
            String recordField = mapping.getString("recordfield");
            // Rows with a null or empty recordfield are left out, so a missing key means no
            // mapping; if two rows share a number, the row read later overwrites the earlier one.
            if (!StringUtils.isEmpty(recordField)) {
                result.put(mapping.getString("number"), recordField);
            }
        }
        return result;
    }

    /**
     * 明细字段标识 → 对照属性配置id
     */
    public static Map<String, Long> getAdjDetailFieldToContrastCfg() {
        Map<String, Long> result = new HashMap<>(16);
        for (DynamicObject mapping : queryFieldMapping()) {
            long contrastId = mapping.getLong("contrastprop");
            // An id of zero or below means no contrast configuration is set, so that row is
            // skipped.
            if (contrastId > 0L) {
                result.put(mapping.getString("number"), contrastId);
            }
        }
        return result;
    }

    private static DynamicObject[] queryFieldMapping() {
        // An empty filter array puts no condition on the query, so every mapping row is returned.
        return new SWCDataServiceHelper(ENTITY_FIELD_MAPPING).query("number,recordfield,contrastprop", new QFilter[0]);
    }
}
