/*
 * Stand-in for the platform's OperateProgress.
 */
package kd.bos.entity.operate;

public class OperateProgress {
}
