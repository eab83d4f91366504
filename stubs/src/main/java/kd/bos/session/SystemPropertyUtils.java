/*
 * Stand-in for the platform's SystemPropertyUtils.
 */
package kd.bos.session;

public class SystemPropertyUtils {
}
