/*
 * Stand-in for the platform's Lang: the languages, the current one being the request's.
 */
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		return RequestContext.get().getLang();
	}
}
