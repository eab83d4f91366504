/*
 * Stand-in for the platform's AfterOperationArgs: after commit, (as data entities) the rows actually
 * written.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs extends OperationArgs {

	public AfterOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		super(operationKey, null);
	}
}
