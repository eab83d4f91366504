/*
 * Stand-in for the platform's BooleanProp: a yes/no field.
 */
package kd.bos.entity.property;

import java.util.Map;

public class BooleanProp extends FieldProp {

	public BooleanProp(Map<String, Object> meta) {
		super(meta, Boolean.class, Boolean.FALSE);
	}
}
