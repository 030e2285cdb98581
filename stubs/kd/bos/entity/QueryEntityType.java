/* Stand-in for the platform's QueryEntityType: a query entity, with its select fields. */
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.mulentities.QuerySelectField;

public class QueryEntityType extends MainEntityType {

    private final List<QuerySelectField> selectFields;

    public QueryEntityType(String name, DataEntityPropertyCollection properties, List<QuerySelectField> selectFields) {
        super(name, properties);
        this.selectFields = selectFields;
    }

    public List<QuerySelectField> getSelectFields() {
        return selectFields;
    }
}
