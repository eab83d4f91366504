/*
 * Stand-in for the platform's ObjectUtils.
 */
package kd.bos.dataentity.utils;

public class ObjectUtils {
}
