/*
 * Stand-in for the platform's ManageServiceHelper: the disabled applications are the ids listed in
 * the JVM system property "disabledappids" (comma separated).
 */
package kd.bos.servicehelper.smc;

import java.util.HashSet;
import java.util.Set;

public class ManageServiceHelper {

	public static Set<String> getDisabledAppIds() {
		Set<String> ids = new HashSet<>();
		for (String id : System.getProperty("disabledappids", "").split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(id.trim());
			}
		}
		return ids;
	}
}
