/*
 * Opens trace spans and tags the one open on this thread. With no trace collector here, a span
 * reports itself as a log line when it is closed.
 */
package kd.bos.dataentity.trace;

public class EntityTracer {
	
	static final ThreadLocal<EntityTraceSpan> CURRENT = new ThreadLocal<>();
	
	/**
	 * Opens a span named type.method as this thread's current span.
	 */
	public static EntityTraceSpan create(String type, String method) {
		EntityTraceSpan span = new EntityTraceSpan(type + "." + method);
		CURRENT.set(span);
		return span;
	}
	
	/**
	 * Tags the span open on this thread; with none open nothing happens.
	 */
	public static void addLocaleTag(String key, Object value) {
		EntityTraceSpan span = CURRENT.get();
		if (span != null) {
			span.addLocaleTag(key, value);
		}
	}
	
}
