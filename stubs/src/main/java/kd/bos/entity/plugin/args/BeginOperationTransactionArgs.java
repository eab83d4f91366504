/*
 * Stand-in for the platform's BeginOperationTransactionArgs: inside the transaction, before the
 * write. A handler may replace the rows (setDataEntities), skip the write (cancelOperation) or the
 * form services (CancelFormService).
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeginOperationTransactionArgs extends OperationArgs {

	public boolean CancelFormService;
	public boolean cancelOperation;

	public BeginOperationTransactionArgs(String operationKey, DynamicObject[] dataEntities) {
		super(operationKey, dataEntities);
	}
}
