/*
 * Stand-in for the platform's EntryProp: an entry of a record; its value is the collection of the
 * entry's rows, typed by the entry's EntryType.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class EntryProp extends DynamicProperty implements ICollectionProperty {
	private final DynamicObjectType itemType;

	public EntryProp(Map<String, Object> meta, DynamicObjectType itemType) {
		super((String) meta.get("key"), DynamicObjectCollection.class, null);
		FieldProp.init(this, meta);
		this.itemType = itemType;
	}

	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	public DynamicObjectType getDynamicCollectionItemPropertyType() {
		return itemType;
	}

	@Override
	public Object createDefaultValue(DynamicObject dataEntity) {
		return new DynamicObjectCollection(itemType, dataEntity);
	}
}
