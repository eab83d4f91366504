/*
 * Stand-in for the platform's StringUtils (kd.bos.util).
 */
package kd.bos.util;

public class StringUtils {

	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return str != null && !str.isEmpty();
	}
}
