/*
 * Stand-in for the platform's TextProp: a text field ("maxLength" gives a ScopeValidator).
 */
package kd.bos.entity.property;

import java.util.List;
import java.util.Map;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ScopeValidator;

public class TextProp extends FieldProp {

	public TextProp(Map<String, Object> meta) {
		this(meta, String.class, "");
	}

	protected TextProp(Map<String, Object> meta, Class<?> propertyType, Object defaultValue) {
		super(meta, propertyType, defaultValue);
	}

	/**
	 * The "maxLength" of the field, 0 when it has none.
	 */
	public int getMaxLenth() {
		Object maxLength = getFieldMeta().get("maxLength");
		return maxLength == null ? 0 : ((Number) maxLength).intValue();
	}

	@Override
	public List<AbstractValidator> getValidators() {
		List<AbstractValidator> validators = super.getValidators();
		if (getMaxLenth() > 0) {
			ScopeValidator validator = new ScopeValidator();
			validator.setvProperty(this);
			validators.add(validator);
		}
		return validators;
	}
}
