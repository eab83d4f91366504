/*
 * Stand-in for the platform's AttachmentProp: an attachment field. Its value is a collection of rows
 * (key pkid) whose fbasedataid_id holds the id of a bos_attachment record.
 */
package kd.bos.entity.property;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.mservice.svc.attach.IAttachmentProp;

public class AttachmentProp extends DynamicProperty implements ICollectionProperty, IAttachmentProp {
	private final DynamicObjectType itemType;

	public AttachmentProp(Map<String, Object> meta) {
		super((String) meta.get("key"), DynamicObjectCollection.class, null);
		FieldProp.init(this, meta);
		itemType = new DynamicObjectType(getName());
		DynamicSimpleProperty pk = new DynamicSimpleProperty("pkid", Long.class, 0L);
		itemType.addProperty(pk);
		itemType.setPrimaryKey(pk);
		itemType.addProperty(new DynamicSimpleProperty("fbasedataid_id", Long.class, 0L));
	}

	@Override
	public DynamicObjectType getItemType() {
		return itemType;
	}

	@Override
	public Object createDefaultValue(DynamicObject dataEntity) {
		return new DynamicObjectCollection(itemType, dataEntity);
	}
}
