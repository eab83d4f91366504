/*
 * Stand-in for the platform's EntityTracer: hands out spans that record nothing.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {
	public static EntityTraceSpan create(String type, String name) {
		return new EntityTraceSpan();
	}

	public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
		return new EntityTraceSpan();
	}
}
