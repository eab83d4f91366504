/*
 * Stand-in for the platform's LayoutControlInfo: the two layout switches, read from the JVM system
 * properties "layout.billtypelayout" and "layout.priorityByLayoutSchemeAndBillType".
 */
package kd.bos.entity;

public class LayoutControlInfo {

	/**
	 * Required fields come from the layout of the record's bill type only.
	 */
	public static boolean isBillTypeLayout() {
		return Boolean.getBoolean("layout.billtypelayout");
	}

	/**
	 * The layout scheme first, then the bill type's layout for records no scheme matches.
	 */
	public static boolean isPriorityByLayoutSchemeAndBillType() {
		return Boolean.getBoolean("layout.priorityByLayoutSchemeAndBillType");
	}
}
