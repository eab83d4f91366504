/*
 * Stand-in for the platform's BasedataProp: a reference to a record of another entity ("refEntity").
 * Its value is that record (a DynamicObject of the referenced type); the record's id sits in the
 * reference id property "<key>_id" (Long, or String with "refIdType": "string"), which every set keeps in step.
 */
package kd.bos.entity.property;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;

public class BasedataProp extends DynamicProperty implements IValidatorHanlder {
	private final String refEntity;
	private final DynamicSimpleProperty refIdProp;

	public BasedataProp(Map<String, Object> meta) {
		this(meta, null);
	}

	protected BasedataProp(Map<String, Object> meta, String defaultRefEntity) {
		super((String) meta.get("key"), DynamicObject.class, null);
		FieldProp.init(this, meta);
		String ref = (String) meta.get("refEntity");
		this.refEntity = ref == null ? defaultRefEntity : ref;
		boolean isString = "string".equals(meta.get("refIdType"));
		this.refIdProp = new DynamicSimpleProperty(getName() + "_id", isString ? String.class : Long.class, isString ? "" : (Object) 0L);
	}

	public String getRefEntity() {
		return refEntity;
	}

	/**
	 * The property "<key>_id" holding the referenced record's id.
	 */
	public DynamicSimpleProperty getRefIdProp() {
		return refIdProp;
	}

	/**
	 * The type of the referenced records.
	 */
	public DynamicObjectType getDynamicComplexPropertyType() {
		return EntityMetadataCache.getDataEntityType(refEntity);
	}

	@Override
	protected void writeValue(DynamicObject dataEntity, Object value, boolean markDirty) {
		super.writeValue(dataEntity, value, markDirty);
		Object id = value == null ? refIdProp.createDefaultValue(dataEntity) : ((DynamicObject) value).getPkValue();
		if (markDirty) {
			refIdProp.setValue(dataEntity, id);
		} else {
			refIdProp.setValueFast(dataEntity, id);
		}
	}

	@Override
	public List<AbstractValidator> getValidators() {
		return FieldProp.requiredValidators(this);
	}
}
