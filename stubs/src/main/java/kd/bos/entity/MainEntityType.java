/*
 * Stand-in for the platform's MainEntityType: the type of an entity's records, built by
 * EntityMetadataCache from metadata/<entity>.json.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MainOrgProp;

public class MainEntityType extends EntityType {
	String appId;
	String bizAppNumber;
	String permissionEntityId;

	public MainEntityType(String name) {
		super(name);
	}

	public String getAppId() {
		return appId;
	}

	public String getBizAppNumber() {
		return bizAppNumber;
	}

	/**
	 * Entity whose permissions apply to this one ("permissionentityid"), "" when none.
	 */
	public String getPermissionEntityId() {
		return permissionEntityId == null ? "" : permissionEntityId;
	}

	/**
	 * Key of the head's main org field, null when it has none.
	 */
	public String getMainOrg() {
		MainOrgProp prop = getMainOrgProperty();
		return prop == null ? null : prop.getName();
	}

	public MainOrgProp getMainOrgProperty() {
		for (IDataEntityProperty prop : getProperties()) {
			if (prop instanceof MainOrgProp) {
				return (MainOrgProp) prop;
			}
		}
		return null;
	}

	/**
	 * The property of the key on the head, an entry or a sub-entry, null when there is none.
	 */
	public IDataEntityProperty findProperty(String key) {
		for (EntityType type : getAllEntities().values()) {
			IDataEntityProperty prop = type.getProperties().get(key);
			if (prop != null) {
				return prop;
			}
		}
		return null;
	}

	/**
	 * The head type and the types of its entries and sub-entries, by name.
	 */
	public Map<String, EntityType> getAllEntities() {
		Map<String, EntityType> entities = new LinkedHashMap<>();
		addEntities(this, entities);
		return entities;
	}

	private static void addEntities(EntityType type, Map<String, EntityType> entities) {
		entities.put(type.getName(), type);
		for (IDataEntityProperty prop : type.getProperties()) {
			if (prop instanceof EntryProp) {
				addEntities((EntityType) ((EntryProp) prop).getItemType(), entities);
			}
		}
	}
}
