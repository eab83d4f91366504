/*
 * Stand-in for the platform's EntityTracer.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {
}
