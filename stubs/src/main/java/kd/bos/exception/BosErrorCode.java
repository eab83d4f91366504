/*
 * Stand-in for the platform's BosErrorCode: the error codes the operation service raises.
 */
package kd.bos.exception;

public class BosErrorCode {
	public static final ErrorCode operationFailed = new ErrorCode("bos.operationFailed", "%s");
	public static final ErrorCode variableNotValid = new ErrorCode("bos.variableNotValid", "%s: %s");
}
