/* Stand-in for the platform's MulBasedataProp: a property holding a multi-select base data collection. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {
}
