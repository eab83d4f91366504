/*
 * Stand-in for the platform's property collection of a type: properties in ordinal order, also found by name.
 */
package kd.bos.dataentity.metadata;

import java.util.ArrayList;

public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
	private static final long serialVersionUID = 1L;

	public boolean containsKey(String name) {
		return get(name) != null;
	}

	public IDataEntityProperty get(String name) {
		for (IDataEntityProperty prop : this) {
			if (prop.getName().equals(name)) {
				return prop;
			}
		}
		return null;
	}
}
