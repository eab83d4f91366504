/*
 * Stand-in for the platform's EntityTraceHint: tracing is not done here, the hint is only passed on.
 */
package kd.bos.dataentity.trace;

public class EntityTraceHint {
	private static final EntityTraceHint LINK_APM = new EntityTraceHint();

	public static EntityTraceHint getHintLinkAPM() {
		return LINK_APM;
	}
}
