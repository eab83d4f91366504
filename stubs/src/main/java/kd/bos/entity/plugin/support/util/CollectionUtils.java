/*
 * Stand-in for the platform's CollectionUtils.
 */
package kd.bos.entity.plugin.support.util;

public class CollectionUtils {
}
