/* Stand-in for the platform's DynamicObjectType: the type of an entity's or an entry's rows. */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.Serializable;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public class DynamicObjectType implements Serializable {

    private final String name;

    private final DataEntityPropertyCollection properties;

    public DynamicObjectType(String name, DataEntityPropertyCollection properties) {
        this.name = name;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    public DataEntityPropertyCollection getProperties() {
        return properties;
    }
}
