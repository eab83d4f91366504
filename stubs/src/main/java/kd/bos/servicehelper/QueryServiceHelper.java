/*
 * Stand-in for the platform's QueryServiceHelper: flat rows of the in-memory store, one property
 * per selected name ("entryentity.seq" joins the entry rows), filtered and ordered.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.data.EntityStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
		return query(entityName, selectFields, filters, null);
	}

	public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters, String orderBys) {
		List<String> names = new ArrayList<>();
		DynamicObjectType type = new DynamicObjectType(entityName);
		for (String field : selectFields.split(",")) {
			names.add(field.trim());
			type.addProperty(new DynamicSimpleProperty(field.trim(), Object.class, null));
		}
		DynamicObjectCollection rows = new DynamicObjectCollection(type, null);
		for (Map<String, Object> flat : EntityStore.select(entityName, names, filters, orderBys)) {
			DynamicObject row = rows.addNew();
			for (String name : names) {
				row.set(name, flat.get(name));
			}
		}
		return rows;
	}
}
