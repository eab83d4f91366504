/*
 * Stand-in for the platform's IDataEntityType: a type of data entity with named, ordered properties.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
	String getName();

	/**
	 * Table alias of the type; entries have their own.
	 */
	String getAlias();

	DataEntityPropertyCollection getProperties();
}
