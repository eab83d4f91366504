/*
 * Stand-in for the platform's IOperationTask: a task run after every operation has committed.
 */
package kd.bos.entity.operate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public interface IOperationTask {

	void execute(OperationContext context, DynamicObject[] dataEntities, OperationResult result);
}
