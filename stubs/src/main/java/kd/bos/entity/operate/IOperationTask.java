/*
 * Stand-in for the platform's IOperationTask.
 */
package kd.bos.entity.operate;

public interface IOperationTask {
}
