/*
 * Stand-in for the platform's DcJsonSerializer: writes a record as JSON over Jackson with every property
 * value, its entry rows (at any depth), its multi-language texts and its data entity state (dirty and
 * business-changed flags), and reads it back as a new record of the binder's type. Values other than
 * texts and booleans are written as [type code, value] so that they come back with their own Java type.
 */
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.core.JsonProcessingException;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

/**
 * write walks the record's properties in order and skips nulls. Entry rows recurse into lists,
 * referenced records become nested maps only when serializeComplexProperty is set, and other
 * values go through writeValue; the dirty and business-changed flags are then added as long words.
 * read fills a new record of the binder's type, ignores keys the type lacks, and rebuilds nested
 * maps as records of the basedata property's complex type. Because setValue marks every value it
 * reads as dirty, the flags come from the JSON only when the binder preserves changes. When not
 * full, a LocaleString keeps only the text under the current language.
 */
@SuppressWarnings("unchecked")
public class DcJsonSerializer {
	private static final String DIRTY = "$dirty";
	private static final String BIZ_CHANGED = "$bizChanged";
	private final DynamicObjectSerializationBinder binder;
	private boolean serializeComplexProperty = true;
	private boolean isLocaleValueFull;

	public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
		this.binder = binder;
	}

	/**
	 * Whether referenced records (basedata values) are written too; their ids are always written.
	 */
	public void setSerializeComplexProperty(boolean serializeComplexProperty) {
		this.serializeComplexProperty = serializeComplexProperty;
	}

	/**
	 * Whether multi-language texts are written in every language or only in the current one.
	 */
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
			DynamicObject dataEntity = new DynamicObject(binder.getDataEntityType());
			read(dataEntity, SerializationUtils.MAPPER.readValue(json, Map.class));
			return dataEntity;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private Map<String, Object> write(DynamicObject dataEntity) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (IDataEntityProperty property : dataEntity.getDataEntityType().getProperties()) {
			Object value = property.getValue(dataEntity);
			if (value == null) {
				continue;
			}
			if (property instanceof ICollectionProperty) {
				List<Object> rows = new ArrayList<>(((DynamicObjectCollection) value).size());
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
		DataEntityState state = dataEntity.getDataEntityState();
		map.put(DIRTY, state.getDirtyFlags());
		BitSet bizChanged = new BitSet();
		for (int i = 0; i < dataEntity.getDataEntityType().getProperties().size(); i++) {
			bizChanged.set(i, state.isBizChanged(i));
		}
		map.put(BIZ_CHANGED, bizChanged.toLongArray());
		return map;
	}

	private Object writeValue(Object value) {
		if (value instanceof String || value instanceof Boolean) {
			return value;
		}
		Object raw = value;
		String code;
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
			if (value instanceof LocaleString && !isLocaleValueFull) {
				LocaleString current = new LocaleString();
				current.setLocaleValue(((LocaleString) value).getLocaleValue());
				raw = current;
			}
		}
		return Arrays.asList(code, raw);
	}

	private void read(DynamicObject dataEntity, Map<String, Object> map) {
		DynamicObjectType type = dataEntity.getDataEntityType();
		for (Map.Entry<String, Object> kv : map.entrySet()) {
			IDataEntityProperty property = type.getProperties().get(kv.getKey());
			if (property == null) {
				continue;
			}
			if (property instanceof ICollectionProperty) {
				DynamicObjectCollection rows = (DynamicObjectCollection) property.getValue(dataEntity);
				for (Object row : (List<Object>) kv.getValue()) {
					read(rows.addNew(), (Map<String, Object>) row);
				}
			} else if (kv.getValue() instanceof Map) {
				DynamicObject refData = new DynamicObject(((BasedataProp) property).getDynamicComplexPropertyType());
				read(refData, (Map<String, Object>) kv.getValue());
				property.setValue(dataEntity, refData);
			} else {
				property.setValue(dataEntity, readValue(kv.getValue()));
			}
		}
		if (binder.isPreserveChanges()) {
			BitSet dirty = dataEntity.getLastDirty();
			dirty.clear();
			dirty.or(readFlags(map.get(DIRTY)));
			BitSet bizChanged = readFlags(map.get(BIZ_CHANGED));
			for (int i = 0; i < type.getProperties().size(); i++) {
				dataEntity.getDataEntityState().setBizChanged(i, bizChanged.get(i));
			}
		}
	}

	private static BitSet readFlags(Object words) {
		List<Number> list = (List<Number>) words;
		long[] flags = new long[list.size()];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = list.get(i).longValue();
		}
		return BitSet.valueOf(flags);
	}

	private static Object readValue(Object value) {
		if (!(value instanceof List)) {
			return value;
		}
		List<Object> typed = (List<Object>) value;
		Object raw = typed.get(1);
		switch ((String) typed.get(0)) {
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
					return SerializationUtils.MAPPER.convertValue(raw, Class.forName((String) typed.get(0)));
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
		}
	}
}
