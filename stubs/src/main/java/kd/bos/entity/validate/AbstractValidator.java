/*
 * Stand-in for the platform's AbstractValidator: the base of every operation validator. The
 * validation service binds a context and the data rows of the validator's entity key (those its
 * precondition keeps), then calls validate; failures go into the validator's result.
 */
package kd.bos.entity.validate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.formula.BOSExpression;

public abstract class AbstractValidator {
	protected ValidateContext validateContext;
	protected ExtendedDataEntity[] dataEntities;
	protected String entityKey;
	protected ValidateResult validateResult = new ValidateResult();

	private ExtendedDataEntitySet extendedDataEntitySet;
	private String operateKey;
	private String operationName;
	private String operateType;
	/**
	 * The rule's metadata row: key, precondition, skip parameters and so on.
	 */
	private Map<String, Object> validation = new HashMap<>();
	private ErrorLevel errorLevel = ErrorLevel.Error;
	private ValidatePriority validatePriority = ValidatePriority.Default;
	private BOSExpression preConditionExpr;
	private OperateOption option;

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
	}

	/**
	 * The option given to the validator, otherwise that of its context.
	 */
	public OperateOption getOption() {
		if (option != null) {
			return option;
		}
		return validateContext == null ? null : validateContext.getOption();
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public void setExtendedDataEntitySet(ExtendedDataEntitySet extendedDataEntitySet) {
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public ExtendedDataEntity[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setEntityKey(String entityKey) {
		this.entityKey = entityKey;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	public String getOperationName() {
		return operationName;
	}

	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public Map<String, Object> getValidation() {
		return validation;
	}

	public void setValidation(Map<String, Object> validation) {
		this.validation = validation;
		this.preConditionExpr = null;
	}

	public ErrorLevel getErrorLevl() {
		return errorLevel;
	}

	public void setErrorLevel(ErrorLevel errorLevel) {
		this.errorLevel = errorLevel;
	}

	public ValidatePriority getValidatePriority() {
		return validatePriority;
	}

	public void setValidatePriority(ValidatePriority validatePriority) {
		this.validatePriority = validatePriority;
	}

	public ValidateResult getValidateResult() {
		return validateResult;
	}

	/**
	 * The rule's "precondition", or null when it has none.
	 */
	public BOSExpression getPreConditionExpr() {
		Object precondition = validation.get("precondition");
		if (preConditionExpr == null && precondition != null && StringUtils.isNotBlank(precondition.toString())) {
			preConditionExpr = new BOSExpression(precondition.toString());
		}
		return preConditionExpr;
	}

	public boolean isSupportSplitPageMode() {
		return true;
	}

	/**
	 * Fields the validator reads, so a run by ids loads them: by default those of the precondition.
	 */
	public Set<String> preparePropertys() {
		Set<String> fields = new HashSet<>();
		BOSExpression expr = getPreConditionExpr();
		if (expr != null) {
			fields.addAll(expr.getVars());
		}
		return fields;
	}

	/**
	 * Called once the context is bound and before the rows are chosen by the entity key.
	 */
	public void initializeConfiguration() {
	}

	/**
	 * Called once the data rows are bound.
	 */
	public void initialize() {
	}

	public abstract void validate();

	public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.FatalError);
	}

	public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, ErrorLevel.Error);
	}

	/**
	 * Reports at the validator's own error level.
	 */
	public void addMessage(ExtendedDataEntity dataEntity, String message) {
		addMessage(dataEntity, message, errorLevel);
	}

	/**
	 * The message starts with the bill's value of the context's prefix field, when one is set.
	 */
	public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
		String prefix = validateContext == null ? null : validateContext.getValidatePrefix();
		if (StringUtils.isNotBlank(prefix)) {
			DynamicObject bill = dataEntity.getDataEntity();
			while (bill.getParent() instanceof DynamicObject) {
				bill = (DynamicObject) bill.getParent();
			}
			if (bill.getDataEntityType().getProperties().containsKey(prefix)) {
				message = bill.get(prefix) + "：" + message;
			}
		}
		Object key = validation.get("key");
		String validatorKey = key == null || StringUtils.isBlank(key.toString()) ? getClass().getSimpleName() : key.toString();
		validateResult.setValidatorKey(validatorKey);
		validateResult.addErrorInfo(new ValidationErrorInfo("", dataEntity.getBillPkId(), dataEntity.getDataEntityIndex(),
				dataEntity.getRowIndex(), validatorKey, operationName, message, level));
	}
}
