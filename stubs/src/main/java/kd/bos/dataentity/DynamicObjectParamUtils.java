/*
 * Stand-in for the platform's DynamicObjectParamUtils: the switch saying that modifier and modify
 * time are stamped elsewhere, read from the JVM system property enableUpdateModify (default off).
 */
package kd.bos.dataentity;

public class DynamicObjectParamUtils {
	public static boolean isEnableUpdateModify() {
		return Boolean.getBoolean("enableUpdateModify");
	}
}
