/*
 * Stand-in for the platform's InteractionContext: what the client is asked to show before the
 * operation may go on (a form id and its parameters).
 */
package kd.bos.entity.operate.interaction;

import java.util.HashMap;
import java.util.Map;

public class InteractionContext {

	private String custShowFormId;
	private Map<String, Object> custShowParameter = new HashMap<>();

	public void setCustShowFormId(String custShowFormId) {
		this.custShowFormId = custShowFormId;
	}

	public Map<String, Object> getCustShowParameter() {
		return custShowParameter;
	}
}
