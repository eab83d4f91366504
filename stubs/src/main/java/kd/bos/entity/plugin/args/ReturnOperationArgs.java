/*
 * Stand-in for the platform's ReturnOperationArgs.
 */
package kd.bos.entity.plugin.args;

public class ReturnOperationArgs {
}
