/*
 * Stand-in for the platform's DynamicObjectSerializationBinder: tells DcJsonSerializer which type
 * the read records take and whether their saved state (dirty and business-changed flags) comes back
 * with them.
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

	/**
	 * Every property of the stand-in types is stored, so DcJsonSerializer writes them all either way.
	 */
	public void setOnlyDbProperty(boolean onlyDbProperty) {
		this.onlyDbProperty = onlyDbProperty;
	}
}
