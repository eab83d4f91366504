/*
 * Stand-in for the platform's AfterOperationArgs.
 */
package kd.bos.entity.plugin.args;

public class AfterOperationArgs {
}
