/*
 * Stand-in for the platform's SaveServiceHelper.
 */
package kd.bos.servicehelper.operation;

public class SaveServiceHelper {
}
