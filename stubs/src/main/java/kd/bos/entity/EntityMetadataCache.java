/*
 * Stand-in for the platform's EntityMetadataCache: reads metadata/<entity>.json from the class path
 * (format in the project notes), keeps the parsed map and the entity types built from it.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.operate.Operations;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.CreateDateProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.ModifierProp;
import kd.bos.entity.property.ModifyDateProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.property.TextProp;

/**
 * Builds entity types from JSON resources on the class path instead of the platform's metadata
 * store. getEntityMeta parses each file once into metas. build turns that map into a bill,
 * basedata or plain type, and addFields adds its fields recursively, giving each entry its own
 * EntryType. Full types and field-subset types share the types cache; a subset is keyed by the
 * entity name, a bar and its sorted key set, so asking for the same keys in any order returns the
 * same instance.
 */
@SuppressWarnings("unchecked")
public class EntityMetadataCache {
	private static final ObjectMapper mapper = new ObjectMapper();
	private static final Map<String, Map<String, Object>> metas = new ConcurrentHashMap<>();
	private static final Map<String, MainEntityType> types = new ConcurrentHashMap<>();

	/**
	 * The entity's metadata map as parsed from its JSON file.
	 */
	public static Map<String, Object> getEntityMeta(String entity) {
		return metas.computeIfAbsent(entity, EntityMetadataCache::readMeta);
	}

	private static Map<String, Object> readMeta(String entity) {
		String path = "metadata/" + entity + ".json";
		try (InputStream in = EntityMetadataCache.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) {
				throw new IllegalArgumentException("No metadata of entity " + entity + " (" + path + ")");
			}
			return mapper.readValue(in, Map.class);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static MainEntityType getDataEntityType(String entity) {
		return types.computeIfAbsent(entity, name -> build(name, null));
	}

	/**
	 * The entity's type with only the given fields (a key "a.b" asks for field b, and for a when a is a
	 * reference; "x_id" for x; an entry key brings the whole entry, a field key its entry with the entry's
	 * key and seq), plus the keys of every level, the bill number, status and, for basedata, the name.
	 */
	public static MainEntityType getSubDataEntityType(String entity, Collection<String> fieldKeys) {
		Set<String> keys = new TreeSet<>();
		for (String key : fieldKeys) {
			keys.add(key);
			if (key.endsWith("_id")) {
				keys.add(key.substring(0, key.length() - 3));
			}
		}
		return types.computeIfAbsent(entity + "|" + keys, name -> build(entity, keys));
	}

	private static boolean isWanted(Set<String> keys, String key) {
		for (String fieldKey : keys) {
			if (fieldKey.equals(key) || fieldKey.endsWith("." + key) || fieldKey.startsWith(key + ".")) {
				return true;
			}
		}
		return false;
	}

	public static List<Map<String, Object>> getDataEntityOperate(String entity) {
		List<Map<String, Object>> operations = (List<Map<String, Object>>) getEntityMeta(entity).get("operations");
		return operations == null ? Collections.emptyList() : operations;
	}

	/**
	 * The operation's map as parsed, null when the entity has no operation of that key.
	 */
	public static Map<String, Object> getDataEntityOperate(String entity, String opKey) {
		for (Map<String, Object> operation : getDataEntityOperate(entity)) {
			if (opKey.equals(operation.get("key"))) {
				return operation;
			}
		}
		return null;
	}

	public static Operations getDataEntityOperations(String entity) {
		return new Operations(getDataEntityOperate(entity));
	}

	private static MainEntityType build(String entity, Set<String> fieldKeys) {
		Map<String, Object> meta = getEntityMeta(entity);
		String kind = (String) meta.get("kind");
		MainEntityType type;
		if ("bill".equals(kind)) {
			type = new BillEntityType(entity);
		} else if ("basedata".equals(kind)) {
			type = new BasedataEntityType(entity);
		} else {
			type = new MainEntityType(entity);
		}
		type.setDisplayName(localeString(meta.get("displayName")));
		type.setDBRouteKey((String) meta.get("dbRoute"));
		type.appId = (String) meta.get("appId");
		type.bizAppNumber = (String) meta.get("bizAppNumber");
		type.permissionEntityId = (String) meta.get("permissionentityid");
		Set<String> keys = fieldKeys == null ? null : new HashSet<>(fieldKeys);
		if (type instanceof BillEntityType) {
			BillEntityType billType = (BillEntityType) type;
			billType.billNo = (String) meta.get("billNo");
			billType.billStatus = (String) meta.get("billStatus");
			billType.billKeyField = (String) meta.get("billKeyField");
			if (type instanceof BasedataEntityType) {
				BasedataEntityType basedataType = (BasedataEntityType) type;
				basedataType.nameProperty = (String) meta.get("nameProp");
				if (billType.billNo == null) {
					billType.billNo = "number";
				}
				if (keys != null) {
					keys.add(basedataType.getNameProperty());
				}
			}
			if (keys != null && billType.billNo != null) {
				keys.add(billType.billNo);
			}
			if (keys != null && billType.billStatus != null) {
				keys.add(billType.billStatus);
			}
		}
		addFields(type, (List<Map<String, Object>>) meta.get("fields"), keys);
		return type;
	}

	/**
	 * Adds the fields to the type, only those keys ask for when keys is not null (pks and, in entries,
	 * seq are always kept).
	 */
	private static void addFields(EntityType type, List<Map<String, Object>> fields, Set<String> keys) {
		for (Map<String, Object> field : fields) {
			String key = (String) field.get("key");
			String fieldType = (String) field.get("type");
			if ("entry".equals(fieldType) || "subentry".equals(fieldType)) {
				List<Map<String, Object>> entryFields = (List<Map<String, Object>>) field.get("fields");
				Set<String> entryKeys = keys == null || keys.contains(key) ? null : keys;
				if (entryKeys != null && !containsAny(entryFields, keys)) {
					continue;
				}
				EntryType entryType = "entry".equals(fieldType) ? new EntryType(key) : new SubEntryType(key);
				entryType.setParent(type);
				entryType.setDisplayName(localeString(field.get("name")));
				addFields(entryType, entryFields, entryKeys);
				type.addProperty("entry".equals(fieldType) ? new EntryProp(field, entryType) : new SubEntryProp(field, entryType));
			} else if (keys == null || isWanted(keys, key) || "pk".equals(fieldType) || (type instanceof EntryType && "seq".equals(key))) {
				DynamicProperty prop = createProperty(field);
				type.addProperty(prop);
				if (prop instanceof PKFieldProp) {
					type.setPrimaryKey((PKFieldProp) prop);
				} else if (prop instanceof BasedataProp) {
					type.addProperty(((BasedataProp) prop).getRefIdProp());
				}
			}
		}
	}

	private static boolean containsAny(List<Map<String, Object>> fields, Set<String> keys) {
		for (Map<String, Object> field : fields) {
			if (isWanted(keys, (String) field.get("key"))) {
				return true;
			}
			List<Map<String, Object>> subFields = (List<Map<String, Object>>) field.get("fields");
			if (subFields != null && containsAny(subFields, keys)) {
				return true;
			}
		}
		return false;
	}

	private static DynamicProperty createProperty(Map<String, Object> field) {
		String fieldType = (String) field.get("type");
		switch (fieldType) {
		case "pk":
			return new PKFieldProp(field);
		case "text":
			return new TextProp(field);
		case "multilangtext":
			return new MuliLangTextProp(field);
		case "decimal":
			return new DecimalProp(field);
		case "integer":
			return new IntegerProp(field);
		case "boolean":
			return new BooleanProp(field);
		case "date":
			return new DateProp(field);
		case "createdate":
			return new CreateDateProp(field);
		case "modifydate":
			return new ModifyDateProp(field);
		case "billstatus":
			return new BillStatusProp(field);
		case "basedata":
			return new BasedataProp(field);
		case "modifier":
			return new ModifierProp(field);
		case "mainorg":
			return new MainOrgProp(field);
		case "itemclass":
			return new ItemClassProp(field);
		case "attachment":
			return new AttachmentProp(field);
		// Field types outside this switch, such as the combo fields the platform has, throw here
		// instead of being read.
		default:
			throw new IllegalArgumentException("Unknown field type " + fieldType + " of field " + field.get("key"));
		}
	}

	private static LocaleString localeString(Object names) {
		return names == null ? null : new LocaleString((Map<String, String>) names);
	}
}
