/*
 * Stand-in for the platform's ValidationType.
 */
package kd.bos.metadata.entity.validation;

public class ValidationType {
}
