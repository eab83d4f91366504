/*
 * Stand-in for the platform's DecimalProp: a number field ("min"/"max" give a ScopeValidator).
 */
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ScopeValidator;

public class DecimalProp extends FieldProp {

	public DecimalProp(Map<String, Object> meta) {
		super(meta, BigDecimal.class, BigDecimal.ZERO);
	}

	/**
	 * The "min" of the field, null when it has none.
	 */
	public BigDecimal getMin() {
		return toDecimal(getFieldMeta().get("min"));
	}

	public BigDecimal getMax() {
		return toDecimal(getFieldMeta().get("max"));
	}

	private static BigDecimal toDecimal(Object value) {
		return value == null ? null : new BigDecimal(value.toString());
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		if (getMin() != null || getMax() != null) {
			ScopeValidator validator = new ScopeValidator();
			validator.setvProperty(this);
			validators.add(validator);
		}
		return validators;
	}
}
