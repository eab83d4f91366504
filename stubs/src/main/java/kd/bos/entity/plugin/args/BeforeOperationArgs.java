/*
 * Stand-in for the platform's BeforeOperationArgs: the rows that passed validation, before the
 * transaction. A handler may remove rows from the list or set cancel (with a message) to stop the
 * operation.
 */
package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;

public class BeforeOperationArgs {

	public boolean cancel;
	private String cancelMessage;
	private String cancelPlugName;
	private List<ExtendedDataEntity> validExtDataEntities;

	public BeforeOperationArgs(String operationKey, List<ExtendedDataEntity> validExtDataEntities) {
		this.validExtDataEntities = validExtDataEntities;
	}

	public List<ExtendedDataEntity> getValidExtDataEntities() {
		return validExtDataEntities;
	}

	public String getCancelMessage() {
		return cancelMessage;
	}

	public void setCancelMessage(String cancelMessage) {
		this.cancelMessage = cancelMessage;
	}

	public String getCancelPlugName() {
		return cancelPlugName;
	}

	public void setCancelPlugName(String cancelPlugName) {
		this.cancelPlugName = cancelPlugName;
	}
}
