/*
 * Stand-in for the platform's BusinessDataWriter: writes deep copies into the in-memory store,
 * inside the open transaction when there is one.
 */
package kd.bos.data;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.dataentity.DataManagerImplement;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.sequence.SequenceReader;

public class BusinessDataWriter {

	/**
	 * Gives keys to heads and entry rows without one, then inserts or updates each head and the
	 * entry rows it holds (stored rows it does not hold stay); the objects then count as read
	 * from the database.
	 */
	public static Object[] save(IDataEntityType type, DynamicObject[] objs) {
		new SequenceReader(DBRoute.of(((DynamicObjectType) type).getDBRouteKey())).autoSetPrimaryKey(objs, type);
		for (DynamicObject obj : objs) {
			EntityStore.save(type.getName(), obj);
		}
		new DataManagerImplement(type).commitSnapData(objs);
		return objs;
	}

	/**
	 * The third argument makes no difference to the in-memory store.
	 */
	public static Object[] save(IDataEntityType type, DynamicObject[] objs, boolean option) {
		return save(type, objs);
	}

	public static int delete(IDataEntityType type, Object[] pks) {
		return delete(type.getName(), pks);
	}

	/**
	 * Deletes the records any of whose flat rows meets every filter.
	 */
	public static int delete(String entityName, QFilter[] filters) {
		return delete(entityName, filters, -1);
	}

	/**
	 * As delete(entityName, filters), at most top records when top >= 0.
	 */
	public static int delete(String entityName, QFilter[] filters, int top) {
		String pkName = EntityMetadataCache.getDataEntityType(entityName).getPrimaryKey().getName();
		Set<Object> pks = new LinkedHashSet<>();
		for (Map<String, Object> row : EntityStore.select(entityName, Collections.singletonList(pkName), filters, null)) {
			if (top < 0 || pks.size() < top) {
				pks.add(row.get(pkName));
			}
		}
		return delete(entityName, pks.toArray());
	}

	private static int delete(String entityName, Object[] pks) {
		int count = 0;
		for (Object pk : pks) {
			if (EntityStore.delete(entityName, pk)) {
				count++;
			}
		}
		return count;
	}
}
