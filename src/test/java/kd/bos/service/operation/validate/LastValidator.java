package kd.bos.service.operation.validate;

import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidatePriority;

/**
 * Runs last and records how many failed results were already gathered when it ran.
 */
public class LastValidator extends AbstractValidator {
	static int resultsBefore = -1;

	public LastValidator() {
		setValidatePriority(ValidatePriority.Last);
	}

	@Override
	public void validate() {
		resultsBefore = validateContext.getValidateResults().getValidateErrors().size();
	}
}
