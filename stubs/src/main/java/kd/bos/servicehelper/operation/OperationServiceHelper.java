/*
 * Stand-in for the platform's OperationServiceHelper.
 */
package kd.bos.servicehelper.operation;

public class OperationServiceHelper {
}
