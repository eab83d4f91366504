/*
 * Stand-in for the platform's InitBizModifyDirtyManagerParam: the rows about to be written and
 * their type, the operation type and the two log switches.
 */
package kd.bos.log.api.dto;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class InitBizModifyDirtyManagerParam {

	private MainEntityType dynamicObjectType;
	private DynamicObject[] successObjs;
	private String operate;
	private boolean logEnable;
	private boolean auditLogEnableByOperation;

	public MainEntityType getDynamicObjectType() {
		return dynamicObjectType;
	}

	public void setDynamicObjectType(MainEntityType dynamicObjectType) {
		this.dynamicObjectType = dynamicObjectType;
	}

	public DynamicObject[] getSuccessObjs() {
		return successObjs;
	}

	public void setSuccessObjs(DynamicObject[] successObjs) {
		this.successObjs = successObjs;
	}

	public void setOperate(String operate) {
		this.operate = operate;
	}

	public void setLogEnable(boolean logEnable) {
		this.logEnable = logEnable;
	}

	public void setAuditLogEnableByOperation(boolean auditLogEnableByOperation) {
		this.auditLogEnableByOperation = auditLogEnableByOperation;
	}
}
