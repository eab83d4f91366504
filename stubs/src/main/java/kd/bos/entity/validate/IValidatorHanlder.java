/*
 * Stand-in for the platform's IValidatorHanlder: a field property that builds its own validators
 * from its field metadata.
 */
package kd.bos.entity.validate;

import java.util.List;

public interface IValidatorHanlder {

	/**
	 * A new list of new validators on each call.
	 */
	List<AbstractValidator> getValidators();
}
