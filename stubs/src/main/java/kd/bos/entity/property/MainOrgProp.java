/*
 * Stand-in for the platform's MainOrgProp: the main organisation of a record (bos_org by default).
 */
package kd.bos.entity.property;

import java.util.Map;

public class MainOrgProp extends BasedataProp {

	public MainOrgProp(Map<String, Object> meta) {
		super(meta, "bos_org");
	}
}
