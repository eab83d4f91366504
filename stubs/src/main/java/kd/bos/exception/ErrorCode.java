/*
 * Stand-in for the platform's ErrorCode: a code with a message pattern whose %s places take the
 * arguments of the exception.
 */
package kd.bos.exception;

public class ErrorCode {
	private String code;
	private String message;

	public ErrorCode(String code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
