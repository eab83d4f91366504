/*
 * Stand-in for the platform's SystemPropertyUtils: tenant settings from JVM system properties,
 * "<tenant>.<key>" first, then "<key>", then the default.
 */
package kd.bos.session;

public class SystemPropertyUtils {

	public static boolean getBooleanExt(String tenantId, String key, Boolean defaultValue) {
		String value = System.getProperty(tenantId + "." + key, System.getProperty(key));
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}
}
