/*
 * Stand-in for the platform's AfterOperationArgs: after commit, the rows that passed validation and
 * (as data entities) the rows actually written.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class AfterOperationArgs extends OperationArgs {

	private List<ExtendedDataEntity> validExtDataEntities;

	public AfterOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		super(operationKey, null);
		this.validExtDataEntities = validExtDataEntities;
	}

	public List<ExtendedDataEntity> getValidExtDataEntities() {
		return validExtDataEntities;
	}
}
