/*
 * Stand-in for the platform's OperationException: a failure of one record inside the operation's
 * transaction; the operation rolls back and reports it as a fatal error of that record.
 */
package kd.bos.entity.operate;

public class OperationException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private Object pkValue;
	private String title;
	private String message;

	public OperationException(Object pkValue, String title, String message) {
		this.pkValue = pkValue;
		this.title = title;
		this.message = message;
	}

	public Object getPkValue() {
		return pkValue;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
