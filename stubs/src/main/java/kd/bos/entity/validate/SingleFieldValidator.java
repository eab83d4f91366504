/*
 * Stand-in for the platform's SingleFieldValidator.
 */
package kd.bos.entity.validate;

public class SingleFieldValidator {
}
