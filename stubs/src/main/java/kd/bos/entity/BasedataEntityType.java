/*
 * Stand-in for the platform's BasedataEntityType: an entity of kind "basedata"; its number field is
 * "billNo" (default number), its name field "nameProp" (default name).
 */
package kd.bos.entity;

public class BasedataEntityType extends BillEntityType {
	String nameProperty;

	public BasedataEntityType(String name) {
		super(name);
	}

	public String getNumberProperty() {
		return billNo == null ? "number" : billNo;
	}

	public String getNameProperty() {
		return nameProperty == null ? "name" : nameProperty;
	}
}
