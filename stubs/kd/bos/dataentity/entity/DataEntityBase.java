/* Stand-in for the platform's DataEntityBase: the base of entity rows, giving their primary key. */
package kd.bos.dataentity.entity;

import java.io.Serializable;

public abstract class DataEntityBase implements Serializable {

    public abstract Object getPkValue();
}
