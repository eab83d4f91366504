/*
 * Stand-in for the platform's ValidationTypes.
 */
package kd.bos.metadata.entity.validation;

public class ValidationTypes {
}
