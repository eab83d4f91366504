/*
 * Stand-in for the platform's DcJsonSerializer: writes a record with every property value, its entry
 * rows (recursively) and its data entity state as JSON over Jackson, and reads it back into a record of
 * the binder's type. Values other than text and booleans are written as [type code, value] so that
 * they come back with their own Java type.
 */
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DcJsonSerializer {
	private static final String DIRTY = "$dirty";
	private final DynamicObjectSerializationBinder binder;
	private boolean serializeComplexProperty = true;
	private boolean isLocaleValueFull;

	public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
		this.binder = binder;
	}

	public void setSerializeComplexProperty(boolean serializeComplexProperty) {
		this.serializeComplexProperty = serializeComplexProperty;
	}

	public void setIsLocaleValueFull(boolean isLocaleValueFull) {
		this.isLocaleValueFull = isLocaleValueFull;
	}

	public String serializeToString(Object dataEntity, Object option) {
		try {
			return SerializationUtils.MAPPER.writeValueAsString(write((DynamicObject) dataEntity));
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public Object deserializeFromString(String json, Object option) {
		try {
			Map<String, Object> map = SerializationUtils.MAPPER.readValue(json, Map.class);
			DynamicObject obj = new DynamicObject(binder.getDataEntityType());
			read(obj, map);
			return obj;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Map<String, Object> write(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty property : obj.getDataEntityType().getProperties()) {
			Object value = obj.get(property);
			if (value == null) {
				continue;
			}
			if (property instanceof ICollectionProperty) {
				List<Object> rows = new ArrayList<>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(write(row));
				}
				map.put(property.getName(), rows);
			} else if (value instanceof DynamicObject) {
				if (serializeComplexProperty) {
					map.put(property.getName(), write((DynamicObject) value));
				}
			} else {
				map.put(property.getName(), writeValue(value));
			}
		}
		map.put(DIRTY, obj.getDataEntityState().getDirtyFlags());
		return map;
	}

	private Object writeValue(Object value) {
		if (value instanceof String || value instanceof Boolean) {
			return value;
		}
		String code;
		Object raw = value;
		if (value instanceof Long) {
			code = "L";
		} else if (value instanceof Integer) {
			code = "I";
		} else if (value instanceof BigDecimal) {
			code = "N";
			raw = value.toString();
		} else if (value instanceof Timestamp) {
			code = "T";
			raw = ((Date) value).getTime();
		} else if (value instanceof Date) {
			code = "D";
			raw = ((Date) value).getTime();
		} else {
			code = value.getClass().getName();
		}
		List<Object> typed = new ArrayList<>(2);
		typed.add(code);
		typed.add(raw);
		return typed;
	}

	private void read(DynamicObject obj, Map<String, Object> map) {
		DynamicObjectType type = obj.getDataEntityType();
		for (Map.Entry<String, Object> kv : map.entrySet()) {
			IDataEntityProperty property = type.getProperties().get(kv.getKey());
			if (property == null) {
				continue;
			}
			Object value = kv.getValue();
			if (property instanceof ICollectionProperty) {
				DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(property);
				for (Object row : (List<Object>) value) {
					read(rows.addNew(), (Map<String, Object>) row);
				}
			} else if (value instanceof Map) {
				DynamicObject ref = ((DynamicObject) obj.get(property));
				read(ref, (Map<String, Object>) value);
			} else {
				obj.set(property, readValue(value));
			}
		}
		if (binder.isPreserveChanges()) {
			List<Number> words = (List<Number>) map.get(DIRTY);
			long[] flags = new long[words.size()];
			for (int i = 0; i < flags.length; i++) {
				flags[i] = words.get(i).longValue();
			}
			BitSet dirty = BitSet.valueOf(flags);
			for (IDataEntityProperty property : type.getProperties()) {
				if (property instanceof ISimpleProperty) {
					obj.getDataEntityState().setDirty((ISimpleProperty) property, dirty.get(property.getOrdinal()));
				}
			}
		}
	}

	private Object readValue(Object value) {
		if (!(value instanceof List)) {
			return value;
		}
		List<Object> typed = (List<Object>) value;
		String code = (String) typed.get(0);
		Object raw = typed.get(1);
		switch (code) {
			case "L":
				return ((Number) raw).longValue();
			case "I":
				return ((Number) raw).intValue();
			case "N":
				return new BigDecimal((String) raw);
			case "T":
				return new Timestamp(((Number) raw).longValue());
			case "D":
				return new Date(((Number) raw).longValue());
			default:
				try {
					return SerializationUtils.MAPPER.convertValue(raw, Class.forName(code));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
		}
	}
}
