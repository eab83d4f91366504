/*
 * Stand-in for the platform's BillEntityType: an entity of kind "bill", with its bill number and
 * status field keys ("billNo", "billStatus").
 */
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
	String billNo;
	String billStatus;
	String billKeyField;

	public BillEntityType(String name) {
		super(name);
	}

	public String getBillNo() {
		return billNo;
	}

	public String getBillStatus() {
		return billStatus;
	}

	/**
	 * Field that describes a record in logs instead of its number ("billKeyField"), "" when none.
	 */
	public String getBillKeyField() {
		return billKeyField == null ? "" : billKeyField;
	}
}
