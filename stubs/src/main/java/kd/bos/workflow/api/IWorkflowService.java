/*
 * Stand-in for the platform's IWorkflowService.
 */
package kd.bos.workflow.api;

public interface IWorkflowService {
}
