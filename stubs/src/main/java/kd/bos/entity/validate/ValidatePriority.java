/*
 * Stand-in for the platform's ValidatePriority: validators run in the order of these constants.
 */
package kd.bos.entity.validate;

public enum ValidatePriority {
	Default, Last
}
