/*
 * Stand-in for the platform's Operations: the operation keys of an entity by operation type,
 * read from the operation maps of its metadata.
 */
package kd.bos.entity.operate;

import java.util.List;
import java.util.Map;

public class Operations {
	private String save;

	public Operations(List<Map<String, Object>> operations) {
		for (Map<String, Object> operation : operations) {
			if (save == null && "save".equals(operation.get("type"))) {
				save = (String) operation.get("key");
			}
		}
	}

	/**
	 * Key of the entity's first operation of type save, or null when it has none.
	 */
	public String getSave() {
		return save;
	}
}
