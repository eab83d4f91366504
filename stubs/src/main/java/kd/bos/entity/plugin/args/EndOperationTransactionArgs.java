/*
 * Stand-in for the platform's EndOperationTransactionArgs.
 */
package kd.bos.entity.plugin.args;

public class EndOperationTransactionArgs {
}
