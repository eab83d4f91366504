/*
 * Stand-in for the platform's RequiredValidator: a required field must hold a value on every row
 * of its entity. Null, blank text and a zero number count as empty.
 */
package kd.bos.entity.validate;

import java.math.BigDecimal;

import kd.bos.entity.ExtendedDataEntity;

public class RequiredValidator extends SingleFieldValidator {

	@Override
	public void validate() {
		String fieldKey = getvProperty().getName();
		for (ExtendedDataEntity row : dataEntities) {
			if (isEmpty(row.getDataEntity().get(fieldKey))) {
				addMessage(row, String.format("%s请填写“%s”。", getRowTitle(row), getFieldName()));
				if (!validateResult.getPromptField().contains(fieldKey)) {
					validateResult.getPromptField().add(fieldKey);
				}
			}
		}
	}

	private static boolean isEmpty(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString()).signum() == 0;
		}
		return value.toString().trim().isEmpty();
	}
}
