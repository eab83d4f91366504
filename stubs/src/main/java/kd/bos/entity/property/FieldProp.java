/*
 * Stand-in for the platform's FieldProp: a plain-valued field built from its map in the entity's
 * metadata JSON ("key", "name" per language, "required"). Its default validators are handed to
 * MustInputValidator through IValidatorHanlder.
 */
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.IValidatorHanlder;
import kd.bos.entity.validate.RequiredValidator;

public class FieldProp extends DynamicSimpleProperty implements IValidatorHanlder {

	public FieldProp(Map<String, Object> meta, Class<?> propertyType, Object defaultValue) {
		super((String) meta.get("key"), propertyType, defaultValue);
		init(this, meta);
	}

	@SuppressWarnings("unchecked")
	static void init(DynamicProperty prop, Map<String, Object> meta) {
		prop.setFieldMeta(meta);
		Object name = meta.get("name");
		if (name instanceof Map) {
			prop.setDisplayName(new LocaleString((Map<String, String>) name));
		}
	}

	/**
	 * A RequiredValidator when the field is "required".
	 */
	static List<AbstractValidator> requiredValidators(DynamicProperty prop) {
		List<AbstractValidator> validators = new ArrayList<>();
		if (Boolean.TRUE.equals(prop.getFieldMeta().get("required"))) {
			RequiredValidator validator = new RequiredValidator();
			validator.setvProperty(prop);
			validators.add(validator);
		}
		return validators;
	}

	@Override
	public List<AbstractValidator> getValidators() {
		return requiredValidators(this);
	}
}
