/*
 * Stand-in for the platform's SerializationUtils: plain JSON conversions over Jackson.
 */
package kd.bos.dataentity.serialization;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class SerializationUtils {
	static final ObjectMapper MAPPER = new ObjectMapper();

	public static String toJsonString(Object obj) {
		try {
			return MAPPER.writeValueAsString(obj);
		} catch (JsonProcessingException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static <T> List<T> fromJsonStringToList(String json, Class<T> itemClass) {
		try {
			return MAPPER.readValue(json, MAPPER.getTypeFactory().constructCollectionType(List.class, itemClass));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
