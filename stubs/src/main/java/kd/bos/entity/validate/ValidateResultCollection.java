/*
 * Stand-in for the platform's ValidateResultCollection: the failed results of one validation run.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.operate.result.OperateErrorInfo;

public class ValidateResultCollection {
	private List<ValidateResult> validateErrors = new ArrayList<>();

	public List<ValidateResult> getValidateErrors() {
		return validateErrors;
	}

	public void addValidateError(String key, ValidateResult result) {
		if (result.getValidatorKey() == null) {
			result.setValidatorKey(key);
		}
		validateErrors.add(result);
	}

	/**
	 * Number of data rows (by data index) that carry an error; warnings are left out.
	 */
	public int errorSize() {
		return errorSize(false);
	}

	/**
	 * Number of data rows (by data index) that carry an info, warnings counted when includeWarning.
	 */
	public int errorSize(boolean includeWarning) {
		return getDataIndexs(includeWarning).size();
	}

	/**
	 * Data indexes of the rows that carry an error; warnings do not count.
	 */
	public Set<Integer> getErrorDataIndexs() {
		return getDataIndexs(false);
	}

	private Set<Integer> getDataIndexs(boolean includeWarning) {
		Set<Integer> indexs = new HashSet<>();
		for (ValidateResult result : validateErrors) {
			for (OperateErrorInfo info : result.getAllErrorInfo()) {
				if (!includeWarning && info.getLevel() == ErrorLevel.Warning) {
					continue;
				}
				indexs.add(info instanceof ValidationErrorInfo ? ((ValidationErrorInfo) info).getDataEntityIndex() : -1);
			}
		}
		return indexs;
	}
}
