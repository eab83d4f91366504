/*
 * A plugin of the demo bill's donothing operation: prints each event the operation service
 * fires on it, so that the demo shows plugins named in the metadata being created and called.
 */
package kd.bos.example;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;

/**
 * Each event handler only prints one indented "plugin:" line, the same indent print uses. The
 * order of these lines in the output is the order in which the service called the events for one
 * run of the operation.
 */
public class PrintEventsPlugin extends AbstractOperationServicePlugIn {

	/**
	 * Nothing in the event arguments is read or changed, so this plugin leaves the operation's
	 * data, fields and validators exactly as they were.
	 */
	@Override
	public void initialize(InitOperationArgs e) {
		System.out.println("  plugin: initialize");
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		System.out.println("  plugin: onPreparePropertys");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		System.out.println("  plugin: onAddValidators");
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		System.out.println("  plugin: beforeExecuteOperationTransaction");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		System.out.println("  plugin: beginOperationTransaction");
	}

	@Override
	public void endOperationTransaction(EndOperationTransactionArgs e) {
		System.out.println("  plugin: endOperationTransaction");
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		System.out.println("  plugin: afterExecuteOperationTransaction");
	}

	@Override
	public void returnOperation(ReturnOperationArgs e) {
		System.out.println("  plugin: returnOperation");
	}
}
