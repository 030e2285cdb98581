/* Stand-in for the platform's MainEntityType: the type of an entity, with its properties. */
package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, DataEntityPropertyCollection properties) {
        super(name, properties);
    }

    public DynamicProperty getProperty(String name) {
        return (DynamicProperty) getProperties().get(name);
    }
}
