/*
 * Stand-in for the platform's ValidateExpressionContext.
 */
package kd.bos.entity.validate;

public class ValidateExpressionContext {
}
