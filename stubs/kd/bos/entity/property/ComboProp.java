/* Stand-in for the platform's ComboProp: a property whose value is one of fixed options. */
package kd.bos.entity.property;

import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends DynamicProperty {

    private final List<ValueMapItem> comboItems;

    public ComboProp(List<ValueMapItem> comboItems) {
        this.comboItems = comboItems;
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}
