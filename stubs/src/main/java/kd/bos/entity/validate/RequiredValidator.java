/*
 * Stand-in for the platform's RequiredValidator.
 */
package kd.bos.entity.validate;

public class RequiredValidator {
}
