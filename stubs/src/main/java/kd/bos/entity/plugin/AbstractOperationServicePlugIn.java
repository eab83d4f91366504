/*
 * Stand-in for the platform's AbstractOperationServicePlugIn: base of operation plugins. It keeps
 * the context and the result it is given; every event does nothing unless overridden.
 */
package kd.bos.entity.plugin;

import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeforeSaveAuditLogArg;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.plugin.args.ValidatePrefixArgs;

public abstract class AbstractOperationServicePlugIn implements IOperationServicePlugIn {

	protected MainEntityType billEntityType;
	protected Map<String, Object> operateMeta;
	private OperateOption option;
	private OperationResult operationResult;

	@Override
	public void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option) {
		this.billEntityType = billEntityType;
		this.operateMeta = operateMeta;
		this.option = option;
	}

	public OperateOption getOption() {
		return option;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}

	@Override
	public void initialize(InitOperationArgs e) {
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
	}

	@Override
	public void initializeOperationResult(OperationResult result) {
		this.operationResult = result;
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
	}

	@Override
	public void validatePrefix(ValidatePrefixArgs e) {
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
	}

	@Override
	public void rollbackOperation(RollbackOperationArgs e) {
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
	}

	@Override
	public void beforeSaveAuditLog(BeforeSaveAuditLogArg e) {
	}

	@Override
	public void returnOperation(ReturnOperationArgs e) {
	}
}
