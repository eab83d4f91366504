/*
 * The in-memory store behind the platform's readers, writers and query helpers (stand-in): per
 * entity, records kept as deep copies (a map of property name to value, an entry as a list of
 * such maps), keyed by the text of the primary key. Every change is journaled in the open
 * transaction so that a rollback puts the record back.
 */
package kd.bos.data;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.archive.ArchiveRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.Transaction;
import kd.bos.orm.query.QFilter;

public class EntityStore {

	private static final Map<String, Map<String, Map<String, Object>>> TABLES = new LinkedHashMap<>();

	public static synchronized Map<String, Map<String, Object>> table(String entity) {
		return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
	}

	public static synchronized Map<String, Object> get(String entity, Object pk) {
		return table(entity).get(String.valueOf(pk));
	}

	/**
	 * Inserts or updates the head and the entry rows present in obj; stored rows that obj does
	 * not hold stay as they are.
	 */
	public static synchronized void save(String entity, DynamicObject obj) {
		Map<String, Object> old = get(entity, obj.getPkValue());
		Map<String, Object> rec = old == null ? new LinkedHashMap<>() : copyRecord(old);
		write(rec, obj, obj.getDataEntityType());
		put(entity, String.valueOf(obj.getPkValue()), rec);
	}

	public static synchronized boolean delete(String entity, Object pk) {
		if (get(entity, pk) == null) {
			return false;
		}
		put(entity, String.valueOf(pk), null);
		return true;
	}

	private static void put(String entity, String key, Map<String, Object> rec) {
		ArchiveRoute.checkWritable();
		Map<String, Map<String, Object>> table = table(entity);
		Map<String, Object> old = table.get(key);
		Transaction tx = TX.current();
		if (tx != null) {
			tx.journal(() -> restore(entity, key, old));
		}
		if (rec == null) {
			table.remove(key);
		}
		else {
			table.put(key, rec);
		}
	}

	private static synchronized void restore(String entity, String key, Map<String, Object> old) {
		if (old == null) {
			table(entity).remove(key);
		}
		else {
			table(entity).put(key, old);
		}
	}

	@SuppressWarnings("unchecked")
	private static void write(Map<String, Object> rec, DynamicObject obj, DynamicObjectType type) {
		for (IDataEntityProperty prop : type.getProperties()) {
			Object value = obj.get(prop);
			if (!(prop instanceof ICollectionProperty)) {
				rec.put(prop.getName(), copyValue(value));
				continue;
			}
			DynamicObjectType rowType = (DynamicObjectType) ((ICollectionProperty) prop).getItemType();
			String pkName = rowType.getPrimaryKey().getName();
			List<Map<String, Object>> rows = (List<Map<String, Object>>) rec.computeIfAbsent(prop.getName(), k -> new ArrayList<>());
			Map<String, Map<String, Object>> rowsByPk = new HashMap<>();
			for (Map<String, Object> r : rows) {
				rowsByPk.put(String.valueOf(r.get(pkName)), r);
			}
			for (DynamicObject row : (DynamicObjectCollection) value) {
				Map<String, Object> stored = rowsByPk.get(String.valueOf(row.getPkValue()));
				if (stored == null) {
					stored = new LinkedHashMap<>();
					rows.add(stored);
				}
				write(stored, row, rowType);
			}
		}
	}

	/**
	 * Flat rows of the stored heads, joined with the rows of the entry that a dotted name such as
	 * "entryentity.seq" names (a head without rows gives one row with empty entry values), kept
	 * when every filter holds and sorted by orderBys ("f1 desc, f2"); each row maps the names
	 * asked for to their values, a referenced object to its key.
	 */
	public static synchronized List<Map<String, Object>> select(String entity, List<String> names, QFilter[] filters, String orderBys) {
		List<String> used = new ArrayList<>(names);
		for (QFilter filter : filters == null ? new QFilter[0] : filters) {
			used.addAll(filter.getProperties());
		}
		List<String[]> orders = new ArrayList<>();
		for (String order : orderBys == null ? new String[0] : orderBys.split(",")) {
			String[] parts = order.trim().split("\\s+");
			if (!parts[0].isEmpty()) {
				orders.add(parts);
				used.add(parts[0]);
			}
		}
		List<Map<String, Object>> result = new ArrayList<>();
		for (Map<String, Object> rec : table(entity).values()) {
			String entryKey = null;
			for (String name : used) {
				int dot = name.indexOf('.');
				if (dot > 0 && rec.get(name.substring(0, dot)) instanceof List) {
					entryKey = name.substring(0, dot);
				}
			}
			List<Map<String, Object>> rows = entryKey == null ? new ArrayList<>() : rowsOf(rec, entryKey);
			if (rows.isEmpty()) {
				rows = new ArrayList<>();
				rows.add(new LinkedHashMap<>());
			}
			for (Map<String, Object> row : rows) {
				String prefix = entryKey + ".";
				Function<String, Object> values = name -> name.startsWith(prefix) ? resolve(row, name.substring(prefix.length())) : resolve(rec, name);
				boolean pass = true;
				for (QFilter filter : filters == null ? new QFilter[0] : filters) {
					pass = pass && filter.test(values);
				}
				if (!pass) {
					continue;
				}
				Map<String, Object> flat = new LinkedHashMap<>();
				for (String name : used) {
					Object value = values.apply(name);
					flat.put(name, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
				}
				result.add(flat);
			}
		}
		result.sort((a, b) -> {
			for (String[] order : orders) {
				int c = compare(a.get(order[0]), b.get(order[0]));
				if (c != 0) {
					return order.length > 1 && "desc".equalsIgnoreCase(order[1]) ? -c : c;
				}
			}
			return 0;
		});
		return result;
	}

	private static Object resolve(Map<String, Object> rec, String name) {
		if (rec.get(name) == null && rec.containsKey(name + "_id")) {
			return rec.get(name + "_id");
		}
		if (rec.containsKey(name)) {
			return rec.get(name);
		}
		int dot = name.indexOf('.');
		if (dot > 0 && rec.get(name.substring(0, dot)) instanceof DynamicObject) {
			return ((DynamicObject) rec.get(name.substring(0, dot))).get(name.substring(dot + 1));
		}
		return null;
	}

	/**
	 * A new object of the given type holding the stored values of its properties; entry rows
	 * [start, start+length) when length >= 0, all rows otherwise; marked as read from the database.
	 */
	public static DynamicObject read(Map<String, Object> rec, DynamicObjectType type, int start, int length) {
		DynamicObject obj = type.createInstance();
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof ICollectionProperty) {
				readRows((DynamicObjectCollection) obj.get(prop), rowsOf(rec, prop.getName()), start, length);
			}
			else if (rec.containsKey(prop.getName())) {
				obj.set(prop, copyValue(rec.get(prop.getName())));
			}
		}
		obj.getDataEntityState().setFromDatabase(true);
		obj.getDataEntityState().setDirty(false);
		return obj;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> rowsOf(Map<String, Object> rec, String entryKey) {
		Object rows = rec.get(entryKey);
		return rows instanceof List ? (List<Map<String, Object>>) rows : new ArrayList<>();
	}

	public static void readRows(DynamicObjectCollection coll, List<Map<String, Object>> rows, int start, int length) {
		DynamicObjectType rowType = coll.getDynamicObjectType();
		int end = length < 0 ? rows.size() : Math.min(rows.size(), start + length);
		for (int i = Math.max(start, 0); i < end; i++) {
			coll.add(read(rows.get(i), rowType, 0, -1));
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> copyRecord(Map<String, Object> rec) {
		Map<String, Object> copy = new LinkedHashMap<>(rec);
		for (Map.Entry<String, Object> e : copy.entrySet()) {
			if (e.getValue() instanceof List) {
				List<Map<String, Object>> rows = new ArrayList<>();
				for (Map<String, Object> row : (List<Map<String, Object>>) e.getValue()) {
					rows.add(copyRecord(row));
				}
				e.setValue(rows);
			}
		}
		return copy;
	}

	/**
	 * Dates, texts per language and referenced objects are copied, other values are kept as they are.
	 */
	public static Object copyValue(Object value) {
		if (value instanceof Date) {
			return new Date(((Date) value).getTime());
		}
		if (value instanceof LocaleString) {
			return new LocaleString((LocaleString) value);
		}
		if (value instanceof DynamicObject) {
			DynamicObject src = (DynamicObject) value;
			Map<String, Object> rec = new LinkedHashMap<>();
			write(rec, src, src.getDataEntityType());
			return read(rec, src.getDataEntityType(), 0, -1);
		}
		return value;
	}

	/**
	 * Compares two stored values: numbers by value, dates by time, referenced objects by their
	 * key, anything else by its text; null sorts first.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(Object a, Object b) {
		a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
		b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
		if (a == null || b == null) {
			return a == b ? 0 : (a == null ? -1 : 1);
		}
		if (a instanceof Number && b instanceof Number) {
			return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
		}
		if (a instanceof Date && b instanceof Date) {
			return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
		}
		if (a instanceof Comparable && a.getClass() == b.getClass()) {
			return ((Comparable) a).compareTo(b);
		}
		return String.valueOf(a).compareTo(String.valueOf(b));
	}
}
