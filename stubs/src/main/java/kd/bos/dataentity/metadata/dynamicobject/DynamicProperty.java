/*
 * Stand-in for the platform's DynamicProperty: a property of a DynamicObjectType. Its value sits in the
 * object at the property's ordinal; used on an object of another type of the same entity (e.g. a trimmed
 * one) it works on the property of that name there (findTrueProperty). setValue marks the value dirty,
 * setValueFast does not.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
	private String name;
	private int ordinal;
	private DynamicObjectType parent;
	private LocaleString displayName;
	private Class<?> propertyType;
	private Object defaultValue;
	private Map<String, Object> fieldMeta;

	public DynamicProperty(String name, Class<?> propertyType, Object defaultValue) {
		this.name = name;
		this.propertyType = propertyType;
		this.defaultValue = defaultValue;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getOrdinal() {
		return ordinal;
	}

	void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	@Override
	public DynamicObjectType getParent() {
		return parent;
	}

	void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	@Override
	public LocaleString getDisplayName() {
		return displayName == null ? new LocaleString() : displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	@Override
	public Class<?> getPropertyType() {
		return propertyType;
	}

	/**
	 * The field's map as parsed from the entity's metadata JSON (empty for properties not built from it).
	 */
	public Map<String, Object> getFieldMeta() {
		return fieldMeta;
	}

	public void setFieldMeta(Map<String, Object> fieldMeta) {
		this.fieldMeta = fieldMeta;
	}

	/**
	 * Value a new object starts with (entries: an empty collection owned by the object).
	 */
	public Object createDefaultValue(DynamicObject dataEntity) {
		return defaultValue;
	}

	/**
	 * The property of this name on the object's own type.
	 */
	public DynamicProperty findTrueProperty(DynamicObject dataEntity) {
		if (dataEntity.getDataEntityType() == parent) {
			return this;
		}
		return dataEntity.getDataEntityType().getProperty(name);
	}

	private DynamicProperty trueProperty(DynamicObject dataEntity) {
		DynamicProperty prop = findTrueProperty(dataEntity);
		if (prop == null) {
			throw new IllegalArgumentException(String.format("%s has no property %s", dataEntity.getDataEntityType().getName(), name));
		}
		return prop;
	}

	@Override
	public Object getValue(DynamicObject dataEntity) {
		DynamicProperty prop = trueProperty(dataEntity);
		return dataEntity.getRawValue(prop.ordinal);
	}

	@Override
	public void setValue(DynamicObject dataEntity, Object value) {
		trueProperty(dataEntity).writeValue(dataEntity, value, true);
	}

	/**
	 * Sets the value without marking it dirty.
	 */
	public void setValueFast(DynamicObject dataEntity, Object value) {
		trueProperty(dataEntity).writeValue(dataEntity, value, false);
	}

	/**
	 * Writes the value on an object of this property's type.
	 */
	protected void writeValue(DynamicObject dataEntity, Object value, boolean markDirty) {
		dataEntity.setRawValue(ordinal, convertValue(value));
		if (markDirty) {
			dataEntity.getDataEntityState().setDirty(ordinal);
		}
	}

	/**
	 * Sets the property back to its default value.
	 */
	public void resetDTValue(DynamicObject dataEntity) {
		DynamicProperty prop = trueProperty(dataEntity);
		prop.setValue(dataEntity, prop.createDefaultValue(dataEntity));
	}

	protected Object convertValue(Object value) {
		return value;
	}

	@Override
	public String toString() {
		return name;
	}
}
