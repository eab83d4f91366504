/*
 * Stand-in for the platform's PromptUtils: fills a prompt pattern with its arguments.
 */
package kd.bos.dataentity.resource.cache;

public class PromptUtils {
	public static String format(String pattern, Object... args) {
		return String.format(pattern, args);
	}
}
