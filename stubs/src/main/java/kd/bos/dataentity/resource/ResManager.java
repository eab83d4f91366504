/*
 * Stand-in for the platform's ResManager: resources are not translated, loadKDString gives the
 * text it is called with; the language is the request's.
 */
package kd.bos.dataentity.resource;

import kd.bos.lang.Lang;

public class ResManager {
	public static String loadKDString(String text, String resourceId, String project, Object... args) {
		return text;
	}

	public static String getLanguage() {
		return Lang.get().name();
	}
}
