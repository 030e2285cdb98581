/* Stand-in for the platform's QuerySelectField: a field of a query entity, with its label. */
package kd.bos.entity.mulentities;

import java.io.Serializable;

public class QuerySelectField implements Serializable {

    private final String alias;

    private final String displayName;

    public QuerySelectField(String alias, String displayName) {
        this.alias = alias;
        this.displayName = displayName;
    }

    public String getAlias() {
        return alias;
    }

    public String getDisplayName() {
        return displayName;
    }
}
