/*
 * Stand-in for the platform's OperateErrorInfo: an error of an operation with its level, the key of
 * the record it belongs to, a title and a message.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {

	private String errorCode;
	private ErrorLevel level;
	private Object pkValue;
	private String title;
	private String message;

	public OperateErrorInfo(String errorCode, ErrorLevel level, Object pkValue) {
		this.errorCode = errorCode;
		this.level = level;
		this.pkValue = pkValue;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public ErrorLevel getLevel() {
		return level;
	}

	@Override
	public Object getPkValue() {
		return pkValue;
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

	@Override
	public String toString() {
		return level + ":" + message;
	}
}
