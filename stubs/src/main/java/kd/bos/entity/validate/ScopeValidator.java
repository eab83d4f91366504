/*
 * Stand-in for the platform's ScopeValidator: the length of a text field (TextProp.getMaxLenth,
 * 0 means no limit) or the range of a number field (DecimalProp.getMin/getMax, null means open).
 */
package kd.bos.entity.validate;

import java.math.BigDecimal;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;

public class ScopeValidator extends SingleFieldValidator {

	@Override
	public void validate() {
		String fieldKey = getvProperty().getName();
		for (ExtendedDataEntity row : dataEntities) {
			Object value = row.getDataEntity().get(fieldKey);
			if (value == null) {
				continue;
			}
			String message = null;
			if (getvProperty() instanceof TextProp) {
				int maxLength = ((TextProp) getvProperty()).getMaxLenth();
				if (maxLength > 0 && value.toString().length() > maxLength) {
					message = String.format("“%s”的长度不能超过%d。", getFieldName(), maxLength);
				}
			} else if (getvProperty() instanceof DecimalProp) {
				BigDecimal min = ((DecimalProp) getvProperty()).getMin();
				BigDecimal max = ((DecimalProp) getvProperty()).getMax();
				BigDecimal number = new BigDecimal(value.toString());
				if ((min != null && number.compareTo(min) < 0) || (max != null && number.compareTo(max) > 0)) {
					message = String.format("“%s”的值必须在%s到%s之间。", getFieldName(), min == null ? "" : min.toPlainString(),
							max == null ? "" : max.toPlainString());
				}
			}
			if (message != null) {
				addMessage(row, getRowTitle(row) + message);
				if (!validateResult.getPromptField().contains(fieldKey)) {
					validateResult.getPromptField().add(fieldKey);
				}
			}
		}
	}
}
