package kd.bos.dataentity.trace;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * A span gathers its tags while open; close logs its name and tags and ends this thread's span.
 */
public class EntityTraceSpan implements AutoCloseable {
	
	private static final Log log = LogFactory.getLog(EntityTraceSpan.class);
	
	private final String name;
	private final Map<String, Object> tags = new LinkedHashMap<>();
	
	EntityTraceSpan(String name) {
		this.name = name;
	}
	
	public void addLocaleTag(String key, Object value) {
		tags.put(key, value);
	}
	
	@Override
	public void close() {
		EntityTracer.CURRENT.remove();
		log.info("span {} tags {}", name, SerializationUtils.toJsonString(tags));
	}
	
}
