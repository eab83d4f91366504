/*
 * Stand-in for the platform's ValidatePrefixArgs.
 */
package kd.bos.entity.plugin.args;

public class ValidatePrefixArgs {
}
