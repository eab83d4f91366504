/*
 * Stand-in for the platform's LocaleString: a text per language (key e.g. zh_CN); toString gives the
 * text of the current language, else zh_CN, else any.
 */
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public class LocaleString extends HashMap<String, String> {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(Map<String, String> values) {
		super(values);
	}

	public String getLocaleValue() {
		String value = get(ResManager.getLanguage());
		if (value == null) {
			value = get("zh_CN");
		}
		if (value == null && !isEmpty()) {
			value = values().iterator().next();
		}
		return value;
	}

	public void setLocaleValue(String value) {
		put(ResManager.getLanguage(), value);
	}

	@Override
	public String toString() {
		String value = getLocaleValue();
		return value == null ? "" : value;
	}
}
