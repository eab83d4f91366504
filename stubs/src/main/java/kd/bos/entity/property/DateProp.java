/*
 * Stand-in for the platform's DateProp: a date (and time) field.
 */
package kd.bos.entity.property;

import java.util.Date;
import java.util.Map;

public class DateProp extends FieldProp {

	public DateProp(Map<String, Object> meta) {
		super(meta, Date.class, null);
	}
}
