/*
 * Stand-in for the platform's IntegerProp: an integer field.
 */
package kd.bos.entity.property;

import java.util.Map;

public class IntegerProp extends FieldProp {

	public IntegerProp(Map<String, Object> meta) {
		super(meta, Integer.class, 0);
	}
}
