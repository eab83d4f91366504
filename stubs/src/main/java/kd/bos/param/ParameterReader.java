/*
 * Stand-in for the platform's ParameterReader. getBillParameter always answers null: no bill has
 * parameters here, and its callers take null as "not set", so the detailed execution log stays off
 * and no language must be entered. loadSystemParameterFromCache ignores the application, org and
 * view it is asked for and answers the JVM system properties (name -> value): its callers only
 * look a parameter up by name (operation_log_detail, kapiloglevel), so one set serves every
 * application, and a run sets a parameter with -Dname=value.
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
