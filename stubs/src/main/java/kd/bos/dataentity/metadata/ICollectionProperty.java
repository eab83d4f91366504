/*
 * Stand-in for the platform's ICollectionProperty: a property whose value is a DynamicObjectCollection of rows.
 */
package kd.bos.dataentity.metadata;

public interface ICollectionProperty extends IDataEntityProperty {
	IDataEntityType getItemType();
}
