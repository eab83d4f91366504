/*
 * Stand-in for the platform's BusinessDataReader: reads copies of the records of the in-memory
 * store, typed by the (possibly trimmed) type given and marked as read from the database.
 */
package kd.bos.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;

public class BusinessDataReader {

	public static DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadReferenceData) {
		return load(pks, type, loadReferenceData, 0, -1);
	}

	/**
	 * Records in the order of pks, missing ones left out; each entry holds its stored rows
	 * [start, start+length), all rows when length < 0.
	 */
	public static DynamicObject[] load(Object[] pks, DynamicObjectType type, boolean loadReferenceData, int start, int length) {
		List<DynamicObject> objs = new ArrayList<>(pks.length);
		for (Object pk : pks) {
			Map<String, Object> rec = EntityStore.get(type.getName(), pk);
			if (rec != null) {
				objs.add(EntityStore.read(rec, type, start, length));
			}
		}
		DynamicObject[] result = objs.toArray(new DynamicObject[0]);
		if (loadReferenceData) {
			loadRefence(result, type);
		}
		return result;
	}

	/**
	 * The head alone, its entries left empty; null when not stored.
	 */
	public static DynamicObject loadHead(Object pk, IDataEntityType type) {
		DynamicObject[] objs = load(new Object[] { pk }, (DynamicObjectType) type, false, 0, 0);
		return objs.length == 0 ? null : objs[0];
	}

	/**
	 * Replaces each basedata value, on heads and entry rows, by the stored record it refers to
	 * (by the value's key, or by the "<field>_id" value when the field is empty), typed by the
	 * field's reference type; references not stored are left as they are.
	 */
	public static void loadRefence(DynamicObject[] objs, IDataEntityType type) {
		for (DynamicObject obj : objs) {
			DynamicObjectType objType = obj.getDataEntityType();
			for (IDataEntityProperty prop : objType.getProperties()) {
				if (prop instanceof ICollectionProperty) {
					DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(prop);
					loadRefence(rows.toArray(new DynamicObject[0]), rows.getDynamicObjectType());
				}
				else if (prop instanceof BasedataProp) {
					DynamicObject value = (DynamicObject) obj.get(prop);
					String idKey = prop.getName() + "_id";
					Object id = value != null ? value.getPkValue() : (objType.getProperties().containsKey(idKey) ? obj.get(idKey) : null);
					Map<String, Object> rec = id == null ? null : EntityStore.get(((BasedataProp) prop).getRefEntity(), id);
					if (rec != null) {
						obj.set(prop, EntityStore.read(rec, ((BasedataProp) prop).getDynamicComplexPropertyType(), 0, -1));
					}
				}
			}
		}
	}

	/**
	 * The stored rows [start, start+length) of the entry that rows holds on its parent head
	 * (DynamicObjectCollection.fetchEntryRows).
	 */
	public static List<DynamicObject> loadEntryRows(DynamicObjectCollection rows, int start, int length) {
		DynamicObject head = (DynamicObject) rows.getParent();
		String entryKey = null;
		for (IDataEntityProperty prop : head.getDataEntityType().getProperties()) {
			if (prop instanceof ICollectionProperty && head.get(prop) == rows) {
				entryKey = prop.getName();
			}
		}
		DynamicObjectCollection page = new DynamicObjectCollection(rows.getDynamicObjectType(), head);
		Map<String, Object> rec = EntityStore.get(head.getDataEntityType().getName(), head.getPkValue());
		if (rec != null) {
			EntityStore.readRows(page, EntityStore.rowsOf(rec, entryKey), start, length);
		}
		return page;
	}
}
