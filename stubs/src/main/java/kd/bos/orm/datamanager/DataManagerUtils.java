/*
 * Stand-in for the platform's DataManagerUtils.
 */
package kd.bos.orm.datamanager;

public class DataManagerUtils {
}
