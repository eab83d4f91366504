/*
 * Stand-in for the platform's LogFactory: one Log per class name, over java.util.logging.
 */
package kd.bos.logging;

public class LogFactory {
	public static Log getLog(Class<?> clazz) {
		return new Log(clazz.getName());
	}
}
