/*
 * Stand-in for the platform's IOperateInfo.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
}
