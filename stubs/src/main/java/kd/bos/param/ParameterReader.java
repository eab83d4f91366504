/*
 * Stand-in for the platform's ParameterReader: no bill has parameters here; system parameters are
 * the JVM system properties (name -> value), whatever application is asked for.
 */
package kd.bos.param;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;

public class ParameterReader {

	public static DynamicObject getBillParameter(String entityNumber) {
		return null;
	}

	public static Map<String, Object> loadSystemParameterFromCache(AppParam param) {
		Map<String, Object> params = new HashMap<>();
		for (String name : System.getProperties().stringPropertyNames()) {
			params.put(name, System.getProperty(name));
		}
		return params;
	}
}
