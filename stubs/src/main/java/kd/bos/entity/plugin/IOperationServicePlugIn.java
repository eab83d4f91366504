/*
 * Stand-in for the platform's IOperationServicePlugIn.
 */
package kd.bos.entity.plugin;

public interface IOperationServicePlugIn {
}
