/*
 * Stand-in for the platform's SubEntryType: the type of a sub-entry's rows; its parent is the entry's type.
 */
package kd.bos.entity;

public class SubEntryType extends EntryType {

	public SubEntryType(String name) {
		super(name);
	}
}
