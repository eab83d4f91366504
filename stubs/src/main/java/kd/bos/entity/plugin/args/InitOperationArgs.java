/*
 * Stand-in for the platform's InitOperationArgs.
 */
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
}
