/*
 * Stand-in for the platform's OperateErrorInfo.
 */
package kd.bos.entity.operate.result;

public class OperateErrorInfo {
}
