/*
 * Stand-in for the platform's KDException: a runtime exception carrying an error code whose
 * message pattern is filled with the given arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private ErrorCode errorCode;

	public KDException(ErrorCode errorCode, Object... args) {
		super(String.format(errorCode.getMessage(), args));
		this.errorCode = errorCode;
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(String.format(errorCode.getMessage(), args), cause);
		this.errorCode = errorCode;
	}

	public ErrorCode getErrorCode() {
		return errorCode;
	}
}
