/*
 * Stand-in for the platform's OperationContext: entity, operation key, rows and log of one run.
 */
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;

public class OperationContext {

	private String operationKey;
	private String entityTypeId;
	private DynamicObject[] dataEntities;
	private OperateLog operateLog;

	public String getOperationKey() {
		return operationKey;
	}

	public void setOperationKey(String operationKey) {
		this.operationKey = operationKey;
	}

	public String getEntityTypeId() {
		return entityTypeId;
	}

	public void setEntityTypeId(String entityTypeId) {
		this.entityTypeId = entityTypeId;
	}

	public DynamicObject[] getDataEntities() {
		return dataEntities;
	}

	public void setDataEntities(DynamicObject[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	public void setOperateLog(OperateLog operateLog) {
		this.operateLog = operateLog;
	}
}
