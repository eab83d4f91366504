/*
 * Stand-in for the platform's ValidationErrorInfo: an error info that also names the data row
 * (data index of the bill, row index) and the validator that reported it.
 */
package kd.bos.entity.validate;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidationErrorInfo extends OperateErrorInfo {
	private int dataEntityIndex;
	private int rowIndex;
	private String validatorKey;

	public ValidationErrorInfo(String errorCode, Object pkValue, int dataEntityIndex, int rowIndex,
			String validatorKey, String title, String message, ErrorLevel level) {
		super(errorCode, level, pkValue);
		this.dataEntityIndex = dataEntityIndex;
		this.rowIndex = rowIndex;
		this.validatorKey = validatorKey;
		setTitle(title);
		setMessage(message);
	}

	public int getDataEntityIndex() {
		return dataEntityIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public String getValidatorKey() {
		return validatorKey;
	}
}
