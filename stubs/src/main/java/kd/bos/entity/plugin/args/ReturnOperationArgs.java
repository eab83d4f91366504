/*
 * Stand-in for the platform's ReturnOperationArgs: the result about to be returned to the caller.
 */
package kd.bos.entity.plugin.args;

import kd.bos.entity.operate.result.OperationResult;

public class ReturnOperationArgs {

	private OperationResult operationResult;

	public ReturnOperationArgs(OperationResult operationResult) {
		this.operationResult = operationResult;
	}

	public OperationResult getOperationResult() {
		return operationResult;
	}
}
