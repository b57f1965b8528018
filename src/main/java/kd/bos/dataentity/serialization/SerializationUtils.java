/*
 * Serializes any object to a JSON string through one Jackson ObjectMapper that every call shares.
 */
package kd.bos.dataentity.serialization;

import java.io.UncheckedIOException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SerializationUtils {
	
	private static final ObjectMapper MAPPER = new ObjectMapper();
	
	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			// Callers need not handle a checked exception, because a serialization failure is
			// rethrown as UncheckedIOException.
			throw new UncheckedIOException(e);
		}
	}
	
}
