/*
 * Stand-in for the platform's IDataEntityProperty: a property of a type, with its ordinal (index in the type).
 */
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
	String getName();

	int getOrdinal();

	IDataEntityType getParent();

	LocaleString getDisplayName();

	/**
	 * Class of the values (Long, String, BigDecimal, Date, DynamicObject, DynamicObjectCollection, ...).
	 */
	Class<?> getPropertyType();

	Object getValue(DynamicObject dataEntity);

	void setValue(DynamicObject dataEntity, Object value);
}
