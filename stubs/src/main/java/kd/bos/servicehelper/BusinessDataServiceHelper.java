/*
 * Stand-in for the platform's BusinessDataServiceHelper: loads records of the in-memory store by
 * filter or by key, typed by the fields asked for. The cache forms read the store directly.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.data.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

	/**
	 * The records meeting every filter, typed by the entity trimmed to selectProperties (the whole
	 * entity when they are blank).
	 */
	public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
		List<String> fields = new ArrayList<>();
		for (String field : selectProperties.split(",")) {
			fields.add(field.trim());
		}
		// An entity with nothing stored gives no records without its metadata being read (host
		// entities such as bos_devportal_bizapp have none here).
		Set<Object> pks = new LinkedHashSet<>();
		if (!EntityStore.table(entityName).isEmpty()) {
			String pkName = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
			for (Map<String, Object> row : EntityStore.select(entityName, Arrays.asList(pkName), filters, null)) {
				pks.add(row.get(pkName));
			}
		}
		if (pks.isEmpty()) {
			return new DynamicObject[0];
		}
		DynamicObjectType type = selectProperties.trim().isEmpty() ? EntityMetadataCache.getDataEntityType(entityName)
				: (DynamicObjectType) EntityMetadataCache.getSubDataEntityType(entityName, fields);
		return BusinessDataReader.load(pks.toArray(), type, true);
	}

	public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
		DynamicObject[] objs = BusinessDataReader.load(new Object[] { pk }, type, true);
		return objs.length == 0 ? null : objs[0];
	}

	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject obj : load(entityName, selectProperties, filters)) {
			result.put(obj.getPkValue(), obj);
		}
		return result;
	}
}
