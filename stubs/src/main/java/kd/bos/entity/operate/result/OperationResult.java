/*
 * Stand-in for the platform's OperationResult: what an operation hands back to its caller. A result
 * counts as successful while nobody switched it off and it holds no error or validation info.
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;

public class OperationResult {

	private boolean success = true;
	private String message;
	private int billCount;
	private List<Object> successPkIds = new ArrayList<>();
	private List<OperateErrorInfo> errorInfos = new ArrayList<>();
	private ValidateResultCollection validateResult = new ValidateResultCollection();
	private Map<Object, String> billNos = new HashMap<>();
	private Map<String, Object> customData = new HashMap<>();
	private Set<String> promptFields = new LinkedHashSet<>();
	private boolean cancelWriteLog;
	private String sponsor;
	private InteractionContext interactionContext;

	public boolean isSuccess() {
		return success && getAllErrorOrValidateInfo().isEmpty();
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getBillCount() {
		return billCount;
	}

	public void setBillCount(int billCount) {
		this.billCount = billCount;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}

	public void setSuccessPkIds(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public void addSuccessPkId(Object pkId) {
		successPkIds.add(pkId);
	}

	public void removeSuccessPkIds(List<Object> pkIds) {
		successPkIds.removeAll(pkIds);
	}

	public List<OperateErrorInfo> getAllErrorInfo() {
		return errorInfos;
	}

	public void addErrorInfo(OperateErrorInfo errorInfo) {
		errorInfos.add(errorInfo);
	}

	/**
	 * The result's own errors followed by the infos of every validation result.
	 */
	public List<IOperateInfo> getAllErrorOrValidateInfo() {
		List<IOperateInfo> infos = new ArrayList<>(errorInfos);
		for (ValidateResult result : validateResult.getValidateErrors()) {
			infos.addAll(result.getAllErrorInfo());
		}
		return infos;
	}

	public ValidateResultCollection getValidateResult() {
		return validateResult;
	}

	public void setValidateResult(ValidateResultCollection validateResult) {
		this.validateResult = validateResult;
	}

	public Map<Object, String> getBillNos() {
		return billNos;
	}

	public Map<String, Object> getCustomData() {
		return customData;
	}

	public void addPromptField(Collection<String> fields) {
		promptFields.addAll(fields);
	}

	public boolean isCancelWriteLog() {
		return cancelWriteLog;
	}

	public void setCancelWriteLog(boolean cancelWriteLog) {
		this.cancelWriteLog = cancelWriteLog;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public InteractionContext getInteractionContext() {
		return interactionContext;
	}

	public void setInteractionContext(InteractionContext interactionContext) {
		this.interactionContext = interactionContext;
	}

	/**
	 * Adds the errors and validation results of an operation run before this one (e.g. the save of
	 * submit-with-save) to this result.
	 */
	public void mergeSubOpResult(OperationResult subOpResult) {
		errorInfos.addAll(subOpResult.getAllErrorInfo());
		validateResult.getValidateErrors().addAll(subOpResult.getValidateResult().getValidateErrors());
	}

	@Override
	public String toString() {
		return "success=" + isSuccess() + ", successPkIds=" + successPkIds + ", message=" + message + ", infos=" + getAllErrorOrValidateInfo();
	}
}
