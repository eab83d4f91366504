/*
 * Stand-in for the platform's StringUtils.
 */
package kd.bos.dataentity.utils;

public class StringUtils {
}
