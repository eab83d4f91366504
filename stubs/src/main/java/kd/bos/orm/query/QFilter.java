/*
 * Stand-in for the platform's QFilter: a condition "property cp value" (=, !=, <>, >, >=, <, <=,
 * in, not in, like with % and _), joined to others with and/or; the store evaluates it on a row.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.data.EntityStore;

public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ands = new ArrayList<>();
	private final List<QFilter> ors = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(QFilter filter) {
		ands.add(filter);
		return this;
	}

	public QFilter or(QFilter filter) {
		ors.add(filter);
		return this;
	}

	/**
	 * Every property this filter and its joined filters name.
	 */
	public List<String> getProperties() {
		List<String> names = new ArrayList<>();
		names.add(property);
		for (QFilter f : ands) {
			names.addAll(f.getProperties());
		}
		for (QFilter f : ors) {
			names.addAll(f.getProperties());
		}
		return names;
	}

	/**
	 * Evaluates "this and ands... or ors..." left to right, and before or, on the row whose values
	 * the getter gives by property name.
	 */
	public boolean test(Function<String, Object> row) {
		boolean result = testSelf(row.apply(property));
		for (QFilter f : ands) {
			result = result && f.test(row);
		}
		for (QFilter f : ors) {
			result = result || f.test(row);
		}
		return result;
	}

	private boolean testSelf(Object v) {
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
