/*
 * Stand-in for the platform's CollectionUtils.
 */
package kd.bos.orm.util;

public class CollectionUtils {
}
