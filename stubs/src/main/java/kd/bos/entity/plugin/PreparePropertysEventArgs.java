/*
 * Stand-in for the platform's PreparePropertysEventArgs: the field keys loaded for a run by ids; a
 * handler adds the fields it needs.
 */
package kd.bos.entity.plugin;

import java.util.List;

public class PreparePropertysEventArgs {

	private List<String> fieldKeys;
	private Object[] ids;

	public List<String> getFieldKeys() {
		return fieldKeys;
	}

	public void setFieldKeys(List<String> fieldKeys) {
		this.fieldKeys = fieldKeys;
	}

	public void setIds(Object[] ids) {
		this.ids = ids;
	}
}
