/*
 * Stand-in for the platform's OperationServicePlugInProxy.
 */
package kd.bos.entity.plugin;

public class OperationServicePlugInProxy {
}
