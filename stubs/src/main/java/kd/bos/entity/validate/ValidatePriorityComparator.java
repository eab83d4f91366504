/*
 * Stand-in for the platform's ValidatePriorityComparator: orders validators by their priority.
 */
package kd.bos.entity.validate;

import java.util.Comparator;

public class ValidatePriorityComparator implements Comparator<AbstractValidator> {

	@Override
	public int compare(AbstractValidator v1, AbstractValidator v2) {
		return v1.getValidatePriority().compareTo(v2.getValidatePriority());
	}
}
