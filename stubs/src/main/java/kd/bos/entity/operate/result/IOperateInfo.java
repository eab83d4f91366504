/*
 * Stand-in for the platform's IOperateInfo: one info (error or validation message) of an operation result.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {

	Object getPkValue();

	String getMessage();
}
