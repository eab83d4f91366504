/*
 * Stand-in for the platform's OperateProgress: where plugins and validators report progress.
 */
package kd.bos.entity.operate;

public interface OperateProgress {
}
