/*
 * Stand-in for the platform's EntityTraceSpan: a span that is never realtime and records nothing.
 */
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
	public boolean isRealtime() {
		return false;
	}

	public void addTag(String key, String value) {
	}

	public void addLocaleTag(String key, Object value) {
	}

	public void error(Throwable e) {
	}

	@Override
	public void close() {
	}
}
