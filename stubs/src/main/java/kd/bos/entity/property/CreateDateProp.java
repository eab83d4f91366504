/*
 * Stand-in for the platform's CreateDateProp: the creation time of a record; a new record starts with
 * the time it was created.
 */
package kd.bos.entity.property;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class CreateDateProp extends DateProp {

	public CreateDateProp(Map<String, Object> meta) {
		super(meta);
	}

	@Override
	public Object createDefaultValue(DynamicObject dataEntity) {
		return new Date();
	}
}
