/*
 * Stand-in for the platform's EntityTraceSpan.
 */
package kd.bos.dataentity.trace;

public class EntityTraceSpan {
}
