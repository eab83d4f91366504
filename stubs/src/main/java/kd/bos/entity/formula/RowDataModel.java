/*
 * Stand-in for the platform's RowDataModel: the current row of an entity; a name is read from the
 * row when its entity has that field, otherwise from its entry row and head above it.
 */
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
	private DynamicObject row;

	/**
	 * The row's own entity and bill type are those of the rows given to setRowContext.
	 */
	public RowDataModel(String entityKey, MainEntityType mainType) {
	}

	public void setRowContext(DynamicObject row, int rowIndex) {
		this.row = row;
	}

	public boolean containsKey(String name) {
		return find(name) != null;
	}

	public Object getValue(String name) {
		DynamicObject obj = find(name);
		return obj == null ? null : obj.get(name);
	}

	private DynamicObject find(String name) {
		Object obj = row;
		while (obj instanceof DynamicObject) {
			if (((DynamicObject) obj).getDataEntityType().getProperties().containsKey(name)) {
				return (DynamicObject) obj;
			}
			obj = ((DynamicObject) obj).getParent();
		}
		return null;
	}
}
