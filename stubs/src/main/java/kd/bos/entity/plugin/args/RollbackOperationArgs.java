/*
 * Stand-in for the platform's RollbackOperationArgs: the rows sent into a transaction that was
 * rolled back.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class RollbackOperationArgs {

	private DynamicObject[] dataEntitys;

	public RollbackOperationArgs(DynamicObject[] dataEntitys) {
		this.dataEntitys = dataEntitys;
	}

	public DynamicObject[] getDataEntitys() {
		return dataEntitys;
	}
}
