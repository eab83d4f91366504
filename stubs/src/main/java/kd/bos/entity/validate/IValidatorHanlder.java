/*
 * Stand-in for the platform's IValidatorHanlder.
 */
package kd.bos.entity.validate;

public interface IValidatorHanlder {
}
