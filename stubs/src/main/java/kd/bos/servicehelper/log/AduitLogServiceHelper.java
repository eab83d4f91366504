/*
 * Stand-in for the platform's AduitLogServiceHelper.
 */
package kd.bos.servicehelper.log;

public class AduitLogServiceHelper {
}
