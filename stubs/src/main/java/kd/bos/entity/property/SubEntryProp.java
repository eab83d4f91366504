/*
 * Stand-in for the platform's SubEntryProp: an entry inside the rows of an entry.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class SubEntryProp extends EntryProp {

	public SubEntryProp(Map<String, Object> meta, DynamicObjectType itemType) {
		super(meta, itemType);
	}
}
