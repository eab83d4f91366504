/*
 * Stand-in for the platform's DynamicObjectCollection: the rows of an entry (or a query result), typed
 * by their DynamicObjectType; rows added get this collection's parent record as their parent.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Collection;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private static final long serialVersionUID = 1L;

	private final DynamicObjectType type;
	private final Object parent;

	public DynamicObjectCollection(DynamicObjectType type, Object parent) {
		this.type = type;
		this.parent = parent;
	}

	public DynamicObjectType getDynamicObjectType() {
		return type;
	}

	public Object getParent() {
		return parent;
	}

	public DynamicObject addNew() {
		DynamicObject row = type.createInstance();
		add(row);
		return row;
	}

	@Override
	public boolean add(DynamicObject row) {
		row.setParent(parent);
		return super.add(row);
	}

	@Override
	public void add(int index, DynamicObject row) {
		row.setParent(parent);
		super.add(index, row);
	}

	@Override
	public boolean addAll(Collection<? extends DynamicObject> rows) {
		for (DynamicObject row : rows) {
			row.setParent(parent);
		}
		return super.addAll(rows);
	}

	/**
	 * Refills the collection with the stored rows start .. start+length-1 of its parent record.
	 */
	public void fetchEntryRows(int start, int length) {
		clear();
		addAll(BusinessDataReader.loadEntryRows(this, start, length));
	}
}
