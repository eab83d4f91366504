/*
 * Stand-in for the platform's DynamicSimpleProperty: a property holding a plain value of its type;
 * numbers and texts set on it are converted to that type.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.Date;

import kd.bos.dataentity.metadata.ISimpleProperty;

/**
 * Types other than Long, Integer, BigDecimal, Date and Boolean report VARCHAR. Unparsable text
 * throws NumberFormatException, and Date properties store values without converting them.
 */
public class DynamicSimpleProperty extends DynamicProperty implements ISimpleProperty {

	public DynamicSimpleProperty(String name, Class<?> propertyType, Object defaultValue) {
		super(name, propertyType, defaultValue);
	}

	@Override
	public int getDbType() {
		Class<?> type = getPropertyType();
		if (type == Long.class) {
			return Types.BIGINT;
		} else if (type == Integer.class) {
			return Types.INTEGER;
		} else if (type == BigDecimal.class) {
			return Types.DECIMAL;
		} else if (type == Date.class) {
			return Types.TIMESTAMP;
		} else if (type == Boolean.class) {
			return Types.BOOLEAN;
		}
		return Types.VARCHAR;
	}

	@Override
	protected Object convertValue(Object value) {
		Class<?> type = getPropertyType();
		if (value == null || type.isInstance(value)) {
			return value;
		}
		String text = value.toString();
		if (type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(text);
		} else if (type == Integer.class) {
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(text);
		} else if (type == BigDecimal.class) {
			return new BigDecimal(text);
		} else if (type == Boolean.class) {
			return Boolean.valueOf(text);
		} else if (type == String.class) {
			return text;
		}
		return value;
	}
}
