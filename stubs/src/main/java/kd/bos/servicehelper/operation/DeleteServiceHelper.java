/*
 * Stand-in for the platform's DeleteServiceHelper.
 */
package kd.bos.servicehelper.operation;

public class DeleteServiceHelper {
}
