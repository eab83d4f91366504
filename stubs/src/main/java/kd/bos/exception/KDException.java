/*
 * Stand-in for the platform's KDException: a runtime exception whose message is the error
 * code's message pattern filled with the given arguments.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KDException(ErrorCode errorCode, Object... args) {
		super(String.format(errorCode.getMessage(), args));
	}

	public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
		super(String.format(errorCode.getMessage(), args), cause);
	}
}
