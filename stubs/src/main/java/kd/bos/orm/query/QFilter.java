/*
 * Stand-in for the platform's QFilter: a condition "property cp value" (=, !=, <>, >, >=, <, <=,
 * in, not in, like with % and _); the store evaluates it on a row.
 */
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.data.EntityStore;

public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	/**
	 * Every property this filter names.
	 */
	public List<String> getProperties() {
		return Collections.singletonList(property);
	}

	/**
	 * Evaluates the condition on the row whose values the getter gives by property name.
	 */
	public boolean test(Function<String, Object> row) {
		Object v = row.apply(property);
		switch (cp) {
			case "=":
				return v != null && EntityStore.compare(v, value) == 0;
			case "!=":
			case "<>":
				return v != null && EntityStore.compare(v, value) != 0;
			case ">":
				return v != null && EntityStore.compare(v, value) > 0;
			case ">=":
				return v != null && EntityStore.compare(v, value) >= 0;
			case "<":
				return v != null && EntityStore.compare(v, value) < 0;
			case "<=":
				return v != null && EntityStore.compare(v, value) <= 0;
			case "in":
				return in(v);
			case "not in":
				return v != null && !in(v);
			case "like":
				return v != null && Pattern.matches(Pattern.quote(String.valueOf(value)).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"), String.valueOf(v));
			default:
				throw new IllegalArgumentException("unsupported compare type: " + cp);
		}
	}

	private boolean in(Object v) {
		Collection<?> values = value instanceof Collection ? (Collection<?>) value
				: value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
		for (Object item : values) {
			if (v != null && EntityStore.compare(v, item) == 0) {
				return true;
			}
		}
		return false;
	}
}
