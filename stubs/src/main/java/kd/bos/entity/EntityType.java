/*
 * Stand-in for the platform's EntityType: the type of a record or of an entry's rows.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IModifyTimeProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntityType extends DynamicObjectType {

	public EntityType(String name) {
		super(name);
	}

	public String getExtendName() {
		return getName();
	}

	/**
	 * The entity's own properties by name.
	 */
	public Map<String, IDataEntityProperty> getFields() {
		Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
		for (IDataEntityProperty prop : getProperties()) {
			fields.put(prop.getName(), prop);
		}
		return fields;
	}

	public IModifyTimeProperty getModifyTimeProperty() {
		for (IDataEntityProperty prop : getProperties()) {
			if (prop instanceof IModifyTimeProperty) {
				return (IModifyTimeProperty) prop;
			}
		}
		return null;
	}
}
