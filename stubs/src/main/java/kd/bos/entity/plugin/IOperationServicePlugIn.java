/*
 * Stand-in for the platform's IOperationServicePlugIn: the events an operation fires to its plugins,
 * listed in the order of a run.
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

public interface IOperationServicePlugIn {

	void setContext(MainEntityType billEntityType, Map<String, Object> operateMeta, OperateOption option);

	void initialize(InitOperationArgs e);

	void onPreparePropertys(PreparePropertysEventArgs e);

	void initializeOperationResult(OperationResult result);

	void onAddValidators(AddValidatorsEventArgs e);

	void validatePrefix(ValidatePrefixArgs e);

	void beforeExecuteOperationTransaction(BeforeOperationArgs e);

	void beginOperationTransaction(BeginOperationTransactionArgs e);

	void endOperationTransaction(EndOperationTransactionArgs e);

	void rollbackOperation(RollbackOperationArgs e);

	void afterExecuteOperationTransaction(AfterOperationArgs e);

	void beforeSaveAuditLog(BeforeSaveAuditLogArg e);

	void returnOperation(ReturnOperationArgs e);
}
