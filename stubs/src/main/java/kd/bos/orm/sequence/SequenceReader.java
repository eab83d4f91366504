/*
 * Stand-in for the platform's SequenceReader: hands out new long keys (one counter for all
 * routes) to heads and entry rows whose primary key is empty.
 */
package kd.bos.orm.sequence;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.DBRoute;
import kd.bos.utils.DbTypeConverter;

/**
 * Keys come from one in-memory counter above 100000 and restart with each JVM run, unlike the
 * platform's sequence, which the database keeps.
 */
public class SequenceReader {

	private static final AtomicLong NEXT_ID = new AtomicLong(100000L);

	public SequenceReader(DBRoute route) {
	}

	public void autoSetPrimaryKey(DynamicObject[] objs, IDataEntityType type) {
		for (DynamicObject obj : objs) {
			setPrimaryKey(obj);
		}
	}

	private static void setPrimaryKey(DynamicObject obj) {
		DynamicObjectType type = obj.getDataEntityType();
		Object pk = obj.getPkValue();
		if (pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0)) {
			obj.set(type.getPrimaryKey(), DbTypeConverter.safeConvert(type.getPrimaryKey().getDbType(), NEXT_ID.incrementAndGet()));
		}
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty) {
				for (DynamicObject row : (DynamicObjectCollection) obj.get(prop)) {
					setPrimaryKey(row);
				}
			}
		}
	}
}
