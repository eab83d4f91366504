/*
 * Stand-in for the platform's ExtendedDataEntity: one data row (head, entry row or sub-entry row)
 * with the index of its bill in the batch, its row index (for a sub-entry row, that of its entry
 * row) and its sub-row index.
 */
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {
	private DynamicObject dataEntity;
	private int dataEntityIndex;
	private int rowIndex;
	private int subRowIndex;
	private Object billPkId;

	public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex, int rowIndex, int subRowIndex,
			Object billPkId) {
		this.dataEntity = dataEntity;
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		this.subRowIndex = subRowIndex;
		this.billPkId = billPkId;
	}

	public DynamicObject getDataEntity() {
		return dataEntity;
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public int getSubRowIndex() {
		return subRowIndex;
	}

	/**
	 * Primary key of the row's bill; null for a new bill.
	 */
	public Object getBillPkId() {
		return billPkId;
	}
}
