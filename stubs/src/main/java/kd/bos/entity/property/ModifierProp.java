/*
 * Stand-in for the platform's ModifierProp: the user who last changed a record (bos_user by default).
 */
package kd.bos.entity.property;

import java.util.Map;

public class ModifierProp extends BasedataProp {

	public ModifierProp(Map<String, Object> meta) {
		super(meta, "bos_user");
	}
}
