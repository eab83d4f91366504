/*
 * Stand-in for the platform's DynamicObjectType: a named type with properties in ordinal order.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.ISimpleProperty;

public class DynamicObjectType implements IDataEntityType {
	private String name;
	private LocaleString displayName;
	private String dbRouteKey;
	private DynamicObjectType parent;
	private ISimpleProperty primaryKey;
	private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAlias() {
		return name;
	}

	public LocaleString getDisplayName() {
		return displayName == null ? new LocaleString() : displayName;
	}

	public void setDisplayName(LocaleString displayName) {
		this.displayName = displayName;
	}

	/**
	 * Route of the entity's data; entries use their parent's, "sys" when none is set.
	 */
	public String getDBRouteKey() {
		if (dbRouteKey != null) {
			return dbRouteKey;
		}
		return parent == null ? "sys" : parent.getDBRouteKey();
	}

	public void setDBRouteKey(String dbRouteKey) {
		this.dbRouteKey = dbRouteKey;
	}

	/**
	 * Type of the record that holds rows of this type (entries), else null.
	 */
	public DynamicObjectType getParent() {
		return parent;
	}

	public void setParent(DynamicObjectType parent) {
		this.parent = parent;
	}

	public ISimpleProperty getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(ISimpleProperty primaryKey) {
		this.primaryKey = primaryKey;
	}

	@Override
	public DataEntityPropertyCollection getProperties() {
		return properties;
	}

	public DynamicProperty getProperty(String name) {
		return (DynamicProperty) properties.get(name);
	}

	/**
	 * Appends the property: its ordinal is its index here.
	 */
	public void addProperty(DynamicProperty property) {
		property.setOrdinal(properties.size());
		property.setParent(this);
		properties.add(property);
	}

	public DynamicObject createInstance() {
		return new DynamicObject(this);
	}

	@Override
	public String toString() {
		return name;
	}
}
