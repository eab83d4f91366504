/*
 * Stand-in for the platform's ValidateResultCollection.
 */
package kd.bos.entity.validate;

public class ValidateResultCollection {
}
