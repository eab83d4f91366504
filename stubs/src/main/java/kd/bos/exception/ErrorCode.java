/*
 * Stand-in for the platform's ErrorCode: the message pattern of an error code, whose %s places
 * take the arguments of the exception.
 */
package kd.bos.exception;

public class ErrorCode {
	private String message;

	public ErrorCode(String code, String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
