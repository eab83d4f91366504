/*
 * Stand-in for the platform's ItemClassProp: a reference whose entity is named by another field of the
 * record ("typeProp").
 */
package kd.bos.entity.property;

import java.util.Map;

public class ItemClassProp extends BasedataProp {

	public ItemClassProp(Map<String, Object> meta) {
		super(meta);
	}

	public String getTypePropName() {
		return (String) getFieldMeta().get("typeProp");
	}
}
