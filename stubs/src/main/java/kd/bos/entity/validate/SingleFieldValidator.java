/*
 * Stand-in for the platform's SingleFieldValidator: a validator of one field property, built by
 * the property itself (IValidatorHanlder).
 */
package kd.bos.entity.validate;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.ExtendedDataEntity;

public abstract class SingleFieldValidator extends AbstractValidator {
	private IDataEntityProperty vProperty;
	/**
	 * Bit 1: checked while editing; bit 2: checked by the operation.
	 */
	private int checkPoint = 3;

	public IDataEntityProperty getvProperty() {
		return vProperty;
	}

	public void setvProperty(IDataEntityProperty vProperty) {
		this.vProperty = vProperty;
	}

	public int getCheckPoint() {
		return checkPoint;
	}

	@Override
	public Set<String> preparePropertys() {
		Set<String> fields = super.preparePropertys();
		fields.add(vProperty.getName());
		return fields;
	}

	/**
	 * The field's display name, or its key when it has none.
	 */
	protected String getFieldName() {
		Object name = vProperty.getDisplayName();
		return name == null || name.toString().trim().isEmpty() ? vProperty.getName() : name.toString();
	}

	/**
	 * "第2行：" for an entry row, "第2行第1子行：" for a sub-entry row, nothing for a head.
	 */
	protected String getRowTitle(ExtendedDataEntity row) {
		Object parent = row.getDataEntity().getParent();
		if (parent == null) {
			return "";
		}
		if (parent instanceof DynamicObject && ((DynamicObject) parent).getParent() != null) {
			return String.format("第%d行第%d子行：", row.getRowIndex() + 1, row.getSubRowIndex() + 1);
		}
		return String.format("第%d行：", row.getRowIndex() + 1);
	}
}
