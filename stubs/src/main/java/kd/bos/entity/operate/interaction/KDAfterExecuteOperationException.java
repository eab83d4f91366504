/*
 * Stand-in for the platform's KDAfterExecuteOperationException.
 */
package kd.bos.entity.operate.interaction;

public class KDAfterExecuteOperationException {
}
