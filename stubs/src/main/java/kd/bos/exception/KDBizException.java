/*
 * Stand-in for the platform's KDBizException: a business failure shown to the user as it is.
 */
package kd.bos.exception;

public class KDBizException extends KDException {
	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(BosErrorCode.operationFailed, message);
	}

	public KDBizException(ErrorCode errorCode, Object... args) {
		super(errorCode, args);
	}
}
