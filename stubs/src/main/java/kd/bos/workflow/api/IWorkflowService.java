/*
 * Stand-in for the platform's IWorkflowService.
 */
package kd.bos.workflow.api;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface IWorkflowService {
	void billUnsubmit(DynamicObject[] dataEntities, String operateName, Map<String, Object> params);
}
