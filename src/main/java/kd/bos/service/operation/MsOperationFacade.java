/*
 * Extension hooks at fixed points of the operation pipeline. No extension is installed here, so
 * every hook does nothing and beforeDoExecute/doExecute answer "go on" (a result with code 6 would
 * end the run).
 */
package kd.bos.service.operation;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperateLog;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.facade.FacadeResult;

/**
 * Every method here either has an empty body or returns GO_ON, and none reads its arguments. The
 * pipeline therefore behaves as if these extension points did not exist, while callers still pass
 * the running service and records at each point.
 */
public class MsOperationFacade {

	/**
	 * A single instance is built once and handed to every caller of both decision hooks, so any
	 * change one caller made to it would be seen by all later runs.
	 */
	private static final FacadeResult GO_ON = new FacadeResult(true, 0);

	public void afterInitialize(EntityOperateService service, MainEntityType entityType, Map<String, Object> operateMeta, OperateOption option) {
	}

	public void afterPreparePropertysFirst(EntityOperateService service, Map<String, Object> operateMeta, MainEntityType subEntityType, String entityNumber, long orgId, OperateOption option, MainEntityType entityType, List<String> fieldKeys) {
	}

	public void afterPreparePropertys(EntityOperateService service, Object[] ids, List<String> fieldKeys) {
	}

	public void addDefaultValidator(List<AbstractValidator> validators, MainEntityType entityType, Map<String, Object> operateMeta, String operationKey, EntityOperateService service, OperateLog operateLog) {
	}

	/**
	 * The same continue result is returned whatever records, metadata or result are passed, so the
	 * pipeline goes on past this point.
	 */
	public FacadeResult beforeDoExecute(EntityOperateService service, Map<String, Object> operateMeta, OperateOption option, OperateLog operateLog, DynamicObject[] dataEntities, MainEntityType entityType, MainEntityType subEntityType, boolean invokeByIds, OperationResult result, String operationKey) {
		return GO_ON;
	}

	/**
	 * No work is done here, so the operation's own execution is left to the service that called
	 * the hook.
	 */
	public FacadeResult doExecute(EntityOperateService service, OperateOption option, OperateLog operateLog, DynamicObject[] dataEntities, MainEntityType entityType, boolean invokeByIds, OperationResult result, String operationKey) {
		return GO_ON;
	}

	public void beforeCallOperationTransaction(EntityOperateService service, DynamicObject[] objs) {
	}

	public void beforeExecuteOperate(EntityOperateService service, DynamicObject[] objs) {
	}

	public void afterExecuteOperate(EntityOperateService service, DynamicObject[] objs) {
	}

	public void callOperation(EntityOperateService service, MainEntityType entityType, DynamicObject[] objs, OperateLog operateLog, OperateOption option, String operationKey) {
	}

	public void afterUpdateBillStatus(EntityOperateService service, DynamicObject[] objs) {
	}

	/**
	 * The exception is received but not used, and nothing is rethrown from here.
	 */
	public void afterRollback(EntityOperateService service, DynamicObject[] objs, Exception ex) {
	}

	public void afterCommit(EntityOperateService service, DynamicObject[] objs) {
	}

	public void afterCallOperationTransaction(EntityOperateService service, DynamicObject[] objs) {
	}

	/**
	 * This is the only hook with no arguments, so it cannot see the service or the records.
	 */
	public void afterRelease() {
	}
}
