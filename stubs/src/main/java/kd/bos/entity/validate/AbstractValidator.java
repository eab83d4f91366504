/*
 * Stand-in for the platform's AbstractValidator.
 */
package kd.bos.entity.validate;

public class AbstractValidator {
}
