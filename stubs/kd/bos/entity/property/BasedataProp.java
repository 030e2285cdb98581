/* Stand-in for the platform's BasedataProp: a property holding a reference to one base data row. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
}
