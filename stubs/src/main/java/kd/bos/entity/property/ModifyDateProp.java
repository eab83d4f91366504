/*
 * Stand-in for the platform's ModifyDateProp: the modify time of a record.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.metadata.IModifyTimeProperty;

public class ModifyDateProp extends DateProp implements IModifyTimeProperty {

	public ModifyDateProp(Map<String, Object> meta) {
		super(meta);
	}
}
