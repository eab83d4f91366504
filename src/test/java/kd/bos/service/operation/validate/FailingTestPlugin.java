/*
 * Throws a KDBizException with the text "failing plugin" whenever beginOperationTransaction is
 * called, so every operation that carries this plugin ends with that exception.
 */
package kd.bos.service.operation.validate;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;

/**
 * Makes the operation fail inside its transaction.
 */
public class FailingTestPlugin extends AbstractOperationServicePlugIn {
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		throw new KDBizException("failing plugin");
	}
}
