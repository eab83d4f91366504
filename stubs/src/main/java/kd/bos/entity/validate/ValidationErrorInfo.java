/*
 * Stand-in for the platform's ValidationErrorInfo: an error info that also names the index of the
 * row's bill in the batch.
 */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
	private int dataEntityIndex;
	private String validatorKey;

	public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex,
			String validatorKey, String title, String message, ErrorLevel level) {
		super(errorCode, level, pkValue);
		this.dataEntityIndex = dataEntityIndex;
		this.validatorKey = validatorKey;
		setTitle(title);
		setMessage(message);
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public String getValidatorKey() {
		return validatorKey;
	}
}
