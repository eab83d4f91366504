/*
 * Stand-in for the platform's RecordSaveFormServiceHelper: remembers the entities whose records
 * were written, as the host's form cache would.
 */
package kd.bos.servicehelper.operation;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RecordSaveFormServiceHelper {
	private static final Set<String> SAVED_FORMS = ConcurrentHashMap.newKeySet();

	public static void recordSaveFormToCache(String entityNumber) {
		SAVED_FORMS.add(entityNumber);
	}
}
