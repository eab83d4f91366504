/*
 * Stand-in for the platform's ScopeValidator.
 */
package kd.bos.entity.validate;

public class ScopeValidator {
}
