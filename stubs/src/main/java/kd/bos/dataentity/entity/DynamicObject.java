/*
 * Stand-in for the platform's DynamicObject: a record of a DynamicObjectType, its values kept by
 * property ordinal, with its parent (the record holding an entry row) and its DataEntityState.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.BitSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/**
 * The constructor sizes the value array and the flags from the type's properties as they are at
 * that moment, so a property added to the type afterwards has no slot in records built before it.
 * Named get and set throw IllegalArgumentException for an unknown name. getLong and getInt give 0
 * for null and parse any other non-number as text, while getBoolean gives false for null.
 */
public class DynamicObject {
	private final DynamicObjectType type;
	private final Object[] values;
	private final DataEntityState state;
	private Object parent;

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
		this.values = new Object[type.getProperties().size()];
		this.state = new DataEntityState(values.length);
		for (IDataEntityProperty prop : type.getProperties()) {
			values[prop.getOrdinal()] = ((DynamicProperty) prop).createDefaultValue(this);
		}
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public DataEntityState getDataEntityState() {
		return state;
	}

	/**
	 * The dirty flags by property ordinal (live: clearing a bit clears the flag).
	 */
	public BitSet getLastDirty() {
		return state.getLastDirty();
	}

	public Object getParent() {
		return parent;
	}

	public void setParent(Object parent) {
		this.parent = parent;
	}

	/**
	 * Value at the ordinal, as stored: no conversion, no dirty flag.
	 */
	public Object getRawValue(int ordinal) {
		return values[ordinal];
	}

	public void setRawValue(int ordinal, Object value) {
		values[ordinal] = value;
	}

	private DynamicProperty property(String name) {
		DynamicProperty prop = type.getProperty(name);
		if (prop == null) {
			throw new IllegalArgumentException(String.format("%s has no property %s", type.getName(), name));
		}
		return prop;
	}

	public Object get(String name) {
		return property(name).getValue(this);
	}

	public Object get(IDataEntityProperty prop) {
		return prop.getValue(this);
	}

	public void set(String name, Object value) {
		property(name).setValue(this, value);
	}

	public void set(IDataEntityProperty prop, Object value) {
		prop.setValue(this, value);
	}

	public Object getPkValue() {
		ISimpleProperty pk = type.getPrimaryKey();
		return pk == null ? null : pk.getValue(this);
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		if (value == null) {
			return 0L;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
	}

	public int getInt(String name) {
		Object value = get(name);
		if (value == null) {
			return 0;
		}
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public BigDecimal getBigDecimal(String name) {
		Object value = get(name);
		if (value == null || value instanceof BigDecimal) {
			return (BigDecimal) value;
		}
		return new BigDecimal(value.toString());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		return (DynamicObjectCollection) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(IDataEntityProperty prop) {
		return (DynamicObjectCollection) prop.getValue(this);
	}

	@Override
	public String toString() {
		return type.getName() + ":" + getPkValue();
	}
}
