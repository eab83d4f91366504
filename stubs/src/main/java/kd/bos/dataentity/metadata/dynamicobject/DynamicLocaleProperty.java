/*
 * Stand-in for the platform's DynamicLocaleProperty (the per-language rows of an entity's
 * multi-language fields). This stand-in builds none: a multi-language field holds a LocaleString
 * itself (kd.bos.entity.property.MuliLangTextProp).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

	public DynamicLocaleProperty(String name) {
		super(name, Object.class, null);
	}
}
