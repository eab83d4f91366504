/*
 * Stand-in for the platform's OperateLog.
 */
package kd.bos.entity.operate;

public class OperateLog {
}
