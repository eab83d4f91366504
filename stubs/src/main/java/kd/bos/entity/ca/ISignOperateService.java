/*
 * Stand-in for the platform's ISignOperateService: verification of the digital signatures of the
 * rows of an operation.
 */
package kd.bos.entity.ca;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;

public interface ISignOperateService {

	boolean signVerify(String operationKey, MainEntityType entityType, OperationResult result, OperateOption option, DynamicObject[] dataEntities);
}
