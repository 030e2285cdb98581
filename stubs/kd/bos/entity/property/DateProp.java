/* Stand-in for the platform's DateProp: a property holding a date. */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DateProp extends DynamicProperty {
}
