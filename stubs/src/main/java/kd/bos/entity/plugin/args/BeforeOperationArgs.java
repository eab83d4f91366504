/*
 * Stand-in for the platform's BeforeOperationArgs.
 */
package kd.bos.entity.plugin.args;

public class BeforeOperationArgs {
}
