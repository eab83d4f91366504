/*
 * Stand-in for the platform's OperationException.
 */
package kd.bos.entity.operate;

public class OperationException {
}
