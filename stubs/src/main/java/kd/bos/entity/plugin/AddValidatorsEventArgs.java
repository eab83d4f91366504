/*
 * Stand-in for the platform's AddValidatorsEventArgs: the validators of the operation, which a
 * handler may add to, remove from or reorder.
 */
package kd.bos.entity.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;

public class AddValidatorsEventArgs {

	private List<AbstractValidator> validators;

	public AddValidatorsEventArgs(DynamicObject[] dataEntities, List<AbstractValidator> validators) {
		this.validators = validators;
	}

	public List<AbstractValidator> getValidators() {
		return validators;
	}
}
