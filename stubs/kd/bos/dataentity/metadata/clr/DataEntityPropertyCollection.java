/* Stand-in for the platform's DataEntityPropertyCollection: an entity type's properties by name. */
package kd.bos.dataentity.metadata.clr;

import java.util.LinkedHashMap;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection extends LinkedHashMap<String, IDataEntityProperty> {
}
