/*
 * Stand-in for the platform's MuliLangTextProp: a text per language. Its value is a LocaleString; a
 * plain text set on it becomes the text of the current language.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class MuliLangTextProp extends TextProp {

	public MuliLangTextProp(Map<String, Object> meta) {
		super(meta, LocaleString.class, null);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object convertValue(Object value) {
		if (value == null || value instanceof LocaleString) {
			return value;
		}
		if (value instanceof Map) {
			return new LocaleString((Map<String, String>) value);
		}
		LocaleString text = new LocaleString();
		text.setLocaleValue(value.toString());
		return text;
	}
}
