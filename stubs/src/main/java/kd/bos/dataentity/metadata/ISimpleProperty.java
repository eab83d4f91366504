/*
 * Stand-in for the platform's ISimpleProperty: a property holding a plain value (a column).
 */
package kd.bos.dataentity.metadata;

public interface ISimpleProperty extends IDataEntityProperty {
	/**
	 * java.sql.Types code of the value.
	 */
	int getDbType();
}
