/*
 * Stand-in implementation of IWorkflowService: no workflow engine here, billUnsubmit only records
 * the records, operation key and parameters it was given.
 */
package kd.bos.workflow.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class WorkflowServiceStandIn implements IWorkflowService {
	// one entry per call: {DynamicObject[] dataEntities, String operateName, Map params}
	private final List<Object[]> unsubmits = new ArrayList<>();

	@Override
	public void billUnsubmit(DynamicObject[] dataEntities, String operateName, Map<String, Object> params) {
		unsubmits.add(new Object[] { dataEntities, operateName, params });
	}

	public List<Object[]> getUnsubmits() {
		return unsubmits;
	}
}
