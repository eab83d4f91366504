/*
 * Stand-in for the platform's FunctionManage.
 */
package kd.bos.entity.function;

public class FunctionManage {
}
