/*
 * Stand-in for the platform's DynamicObjectSerializationBinder: tells DcJsonSerializer which type
 * the read records take, whether their saved state comes back with them, and whether properties
 * kept out of the database are left out.
 */
package kd.bos.dataentity.serialization;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectSerializationBinder {
	private final DynamicObjectType dataEntityType;
	private final boolean preserveChanges;
	private boolean onlyDbProperty = true;

	public DynamicObjectSerializationBinder(DynamicObjectType dataEntityType) {
		this(dataEntityType, false);
	}

	public DynamicObjectSerializationBinder(DynamicObjectType dataEntityType, boolean preserveChanges) {
		this.dataEntityType = dataEntityType;
		this.preserveChanges = preserveChanges;
	}

	public DynamicObjectType getDataEntityType() {
		return dataEntityType;
	}

	public boolean isPreserveChanges() {
		return preserveChanges;
	}

	public boolean isOnlyDbProperty() {
		return onlyDbProperty;
	}

	public void setOnlyDbProperty(boolean onlyDbProperty) {
		this.onlyDbProperty = onlyDbProperty;
	}
}
