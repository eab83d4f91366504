/*
 * Stand-in for the platform's RollbackOperationArgs.
 */
package kd.bos.entity.plugin.args;

public class RollbackOperationArgs {
}
