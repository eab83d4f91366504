/*
 * Stand-in for the platform's DataManagerImplement: reads records of one entity type from the
 * in-memory store, whole or head only, and marks objects as the stored state.
 */
package kd.bos.orm.dataentity;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.datamanager.IDataManager;

public class DataManagerImplement implements IDataManager {

	private final DynamicObjectType type;
	private boolean selectHeadOnly;

	public DataManagerImplement(IDataEntityType type) {
		this.type = (DynamicObjectType) type;
	}

	@Override
	public void setSelectHeadOnly(boolean selectHeadOnly) {
		this.selectHeadOnly = selectHeadOnly;
	}

	@Override
	public Object[] read(Object[] pks) {
		return BusinessDataReader.load(pks, type, false, 0, selectHeadOnly ? 0 : -1);
	}

	/**
	 * Marks the objects and all their entry rows as read from the database with nothing changed,
	 * so that the next save of them is an update.
	 */
	public void commitSnapData(Object[] objs) {
		for (Object obj : objs) {
			commitSnap((DynamicObject) obj);
		}
	}

	private static void commitSnap(DynamicObject obj) {
		obj.getDataEntityState().setFromDatabase(true);
		obj.getDataEntityState().setDirty(false);
		for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
			if (prop instanceof ICollectionProperty) {
				for (DynamicObject row : (DynamicObjectCollection) obj.get(prop)) {
					commitSnap(row);
				}
			}
		}
	}
}
