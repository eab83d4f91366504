/*
 * Stand-in for the platform's OperateOption: the named text variables handed to an operation.
 */
package kd.bos.dataentity;

import java.util.HashMap;
import java.util.Map;

public class OperateOption {
	private final Map<String, String> variables = new HashMap<>();

	public static OperateOption create() {
		return new OperateOption();
	}

	public Map<String, String> getVariables() {
		return variables;
	}

	public boolean containsVariable(String name) {
		return variables.containsKey(name);
	}

	/**
	 * The variable's value, null when it is not set.
	 */
	public String getVariableValue(String name) {
		return variables.get(name);
	}

	public String getVariableValue(String name, String defaultValue) {
		return variables.containsKey(name) ? variables.get(name) : defaultValue;
	}

	/**
	 * Puts the variable's value into value and tells whether it is set.
	 */
	public boolean tryGetVariableValue(String name, RefObject<String> value) {
		if (!variables.containsKey(name)) {
			return false;
		}
		value.setValue(variables.get(name));
		return true;
	}

	public void setVariableValue(String name, String value) {
		variables.put(name, value);
	}

	public void removeVariable(String name) {
		variables.remove(name);
	}
}
