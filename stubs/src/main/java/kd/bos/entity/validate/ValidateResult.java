/*
 * Stand-in for the platform's ValidateResult: the infos one validator reported.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResult {
	private List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
	private List<String> promptField = new ArrayList<>();
	private Map<String, Object> feedbackCusOpData = new HashMap<>();
	private String validatorKey;

	public boolean isSuccess() {
		return allErrorInfo.isEmpty();
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return allErrorInfo;
	}

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		allErrorInfo.add(errorInfo);
	}

	/**
	 * Keys of the fields the client should point at.
	 */
	public List<String> getPromptField() {
		return promptField;
	}

	public void addPromptField(List<String> fields) {
		for (String field : fields) {
			if (!promptField.contains(field)) {
				promptField.add(field);
			}
		}
	}

	/**
	 * Data the validator hands back to the caller; merged into the operation result's custom data.
	 */
	public Map<String, Object> getFeedbackCusOpData() {
		return feedbackCusOpData;
	}

	public String getValidatorKey() {
		return validatorKey;
	}

	public void setValidatorKey(String validatorKey) {
		this.validatorKey = validatorKey;
	}
}
