/*
 * Stand-in for the platform's ValidationErrorInfo.
 */
package kd.bos.entity.validate;

public class ValidationErrorInfo {
}
