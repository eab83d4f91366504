/*
 * Stand-in for the platform's ValidatePriorityComparator.
 */
package kd.bos.entity.validate;

public class ValidatePriorityComparator {
}
