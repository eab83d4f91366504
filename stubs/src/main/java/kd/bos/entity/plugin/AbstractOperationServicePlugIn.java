/*
 * Stand-in for the platform's AbstractOperationServicePlugIn.
 */
package kd.bos.entity.plugin;

public class AbstractOperationServicePlugIn {
}
