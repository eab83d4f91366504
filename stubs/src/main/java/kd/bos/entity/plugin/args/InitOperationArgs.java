/*
 * Stand-in for the platform's InitOperationArgs: the argument of the initialize event.
 */
package kd.bos.entity.plugin.args;

public class InitOperationArgs {
}
