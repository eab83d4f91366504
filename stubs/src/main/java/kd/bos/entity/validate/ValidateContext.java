/*
 * Stand-in for the platform's ValidateContext.
 */
package kd.bos.entity.validate;

public class ValidateContext {
}
