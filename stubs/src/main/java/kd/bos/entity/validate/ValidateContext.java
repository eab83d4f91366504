/*
 * Stand-in for the platform's ValidateContext: what one validation run shares with every validator
 * (entity, operation, option, data rows, function library, results).
 */
package kd.bos.entity.validate;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.function.FunctionManage;
import kd.bos.entity.operate.OperateProgress;

public class ValidateContext {
	private List<Map<String, Object>> validations;
	private String entityNumber;
	private String operateKey;
	private ExtendedDataEntitySet extendedDataEntitySet;
	private MainEntityType billEntityType;
	private MainEntityType subEntityType;
	private int dataEntityLength;
	private Map<String, Object> operateMetaMap;
	private OperateOption option;
	private OperateProgress operateProgress;
	private FunctionManage funcLib;
	private String operateType;
	private String operateName;
	private String validatePrefix;
	private ValidateResultCollection validateResults;
	private List<String> mustInputLang;
	private boolean checkMustInput;

	public ValidateContext(List<Map<String, Object>> validations, String entityNumber, String operateKey,
			ExtendedDataEntitySet extendedDataEntitySet) {
		this.validations = validations;
		this.entityNumber = entityNumber;
		this.operateKey = operateKey;
		this.extendedDataEntitySet = extendedDataEntitySet;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public String getOperateKey() {
		return operateKey;
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return extendedDataEntitySet;
	}

	public MainEntityType getBillEntityType() {
		return billEntityType;
	}

	public void setBillEntityType(MainEntityType billEntityType) {
		this.billEntityType = billEntityType;
	}

	/**
	 * The type of the rows being validated, trimmed to the loaded fields on a run by ids.
	 */
	public MainEntityType getSubEntityType() {
		return subEntityType;
	}

	public void setSubEntityType(MainEntityType subEntityType) {
		this.subEntityType = subEntityType;
	}

	public void setDataEntityLength(int dataEntityLength) {
		this.dataEntityLength = dataEntityLength;
	}

	public Map<String, Object> getOperateMetaMap() {
		return operateMetaMap;
	}

	public void setOperateMetaMap(Map<String, Object> operateMetaMap) {
		this.operateMetaMap = operateMetaMap;
	}

	public OperateOption getOption() {
		return option;
	}

	public void setOption(OperateOption option) {
		this.option = option;
	}

	public void setOperateProgress(OperateProgress operateProgress) {
		this.operateProgress = operateProgress;
	}

	public FunctionManage getFuncLib() {
		return funcLib;
	}

	public void setFuncLib(FunctionManage funcLib) {
		this.funcLib = funcLib;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public String getOperateName() {
		return operateName;
	}

	public void setOperateName(String operateName) {
		this.operateName = operateName;
	}

	/**
	 * Key of the head field whose value starts each message.
	 */
	public String getValidatePrefix() {
		return validatePrefix;
	}

	public void setValidatePrefix(String validatePrefix) {
		this.validatePrefix = validatePrefix;
	}

	public ValidateResultCollection getValidateResults() {
		return validateResults;
	}

	public void setValidateResults(ValidateResultCollection validateResults) {
		this.validateResults = validateResults;
	}

	public void setMustInputLang(List<String> mustInputLang) {
		this.mustInputLang = mustInputLang;
	}

	public void setCheckMustInput(boolean checkMustInput) {
		this.checkMustInput = checkMustInput;
	}

	/**
	 * The operation is under permission control: its metadata names a permission item.
	 */
	public boolean isControlFunction() {
		return operateMetaMap != null && operateMetaMap.get("permission") != null
				&& StringUtils.isNotBlank(operateMetaMap.get("permission").toString());
	}
}
