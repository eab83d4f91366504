/*
 * Stand-in for the platform's PKFieldProp: the primary key, "valueType" long (default) or string.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class PKFieldProp extends DynamicSimpleProperty {
	private static final ValueComparator comparator = new ValueComparator();

	public PKFieldProp(Map<String, Object> meta) {
		this(meta, "string".equals(meta.get("valueType")));
	}

	private PKFieldProp(Map<String, Object> meta, boolean isString) {
		super((String) meta.get("key"), isString ? String.class : Long.class, isString ? "" : (Object) 0L);
		FieldProp.init(this, meta);
	}

	public ValueComparator getValueComparator() {
		return comparator;
	}

	/**
	 * Tells an empty key value (null, 0, blank text) from a real one.
	 */
	public static class ValueComparator {
		/**
		 * True when the value is empty, i.e. the record has no key yet.
		 */
		public boolean compareValue(Object value) {
			if (value == null) {
				return true;
			}
			if (value instanceof Number) {
				return ((Number) value).longValue() == 0L;
			}
			return value.toString().trim().isEmpty();
		}
	}
}
