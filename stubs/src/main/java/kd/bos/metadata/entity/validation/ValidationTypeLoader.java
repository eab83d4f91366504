/*
 * Stand-in for the platform's ValidationTypeLoader.
 */
package kd.bos.metadata.entity.validation;

public class ValidationTypeLoader {
}
