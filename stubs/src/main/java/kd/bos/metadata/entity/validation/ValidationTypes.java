/*
 * Stand-in for the platform's ValidationTypes: the known rule types.
 */
package kd.bos.metadata.entity.validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationTypes {
	private List<ValidationType> types = new ArrayList<>();

	public void setTypes(List<ValidationType> types) {
		this.types = types;
	}

	/**
	 * The type with that id, or null.
	 */
	public ValidationType find(String id) {
		for (ValidationType type : types) {
			if (type.getId().equals(id)) {
				return type;
			}
		}
		return null;
	}
}
