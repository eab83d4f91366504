/*
 * Stand-in for the platform's EntityTraceHint.
 */
package kd.bos.dataentity.trace;

public class EntityTraceHint {
}
