/*
 * Stand-in for the platform's IEntityOperateService: an operation the host initialises and runs.
 */
package kd.bos.entity.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.OperationServicePlugInProxy;

public interface IEntityOperateService {

	OperateOption getOption();

	OperationServicePlugInProxy getPlugInProxy();

	OperateLog getOperateLog();

	void initialize(MainEntityType entityType, String operationKey, DynamicObject[] dataEntities);

	OperationResult excute(Object[] ids) throws Exception;
}
