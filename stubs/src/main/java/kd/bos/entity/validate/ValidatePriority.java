/*
 * Stand-in for the platform's ValidatePriority.
 */
package kd.bos.entity.validate;

public class ValidatePriority {
}
