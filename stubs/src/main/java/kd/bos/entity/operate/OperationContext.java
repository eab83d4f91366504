/*
 * Stand-in for the platform's OperationContext.
 */
package kd.bos.entity.operate;

public class OperationContext {
}
