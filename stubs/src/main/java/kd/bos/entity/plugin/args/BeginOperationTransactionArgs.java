/*
 * Stand-in for the platform's BeginOperationTransactionArgs.
 */
package kd.bos.entity.plugin.args;

public class BeginOperationTransactionArgs {
}
