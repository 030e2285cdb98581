/* Stand-in for the platform's IDataEntityProperty: a property of an entity type. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
}
