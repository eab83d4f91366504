/*
 * Stand-in for the platform's DataEntityState: whether the record came from the store, and its dirty
 * and business-changed flags by property ordinal.
 */
package kd.bos.dataentity.entity;

import java.util.BitSet;

import kd.bos.dataentity.metadata.ISimpleProperty;

public class DataEntityState {
	private final int size;
	private boolean fromDatabase;
	private final BitSet dirty = new BitSet();
	private final BitSet bizChanged = new BitSet();

	public DataEntityState(int size) {
		this.size = size;
	}

	public boolean getFromDatabase() {
		return fromDatabase;
	}

	public void setFromDatabase(boolean fromDatabase) {
		this.fromDatabase = fromDatabase;
	}

	/**
	 * Marks the value at the ordinal changed (dirty and business-changed).
	 */
	public void setDirty(int ordinal) {
		dirty.set(ordinal);
		bizChanged.set(ordinal);
	}

	public void setDirty(ISimpleProperty prop, boolean value) {
		dirty.set(prop.getOrdinal(), value);
	}

	/**
	 * All values dirty (true) or none (false, with no business change either).
	 */
	public void setDirty(boolean value) {
		dirty.set(0, size, value);
		if (!value) {
			bizChanged.clear();
		}
	}

	public long[] getDirtyFlags() {
		return dirty.toLongArray();
	}

	public BitSet getLastDirty() {
		return dirty;
	}

	public void setBizChanged(int ordinal, boolean value) {
		bizChanged.set(ordinal, value);
	}

	public boolean isBizChanged(int ordinal) {
		return bizChanged.get(ordinal);
	}
}
