/*
 * Stand-in for the platform's ValidationTypeLoader: reads the rule types from the class-path
 * resource validationtypes.json.
 */
package kd.bos.metadata.entity.validation;

import java.io.IOException;
import java.io.InputStream;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ValidationTypeLoader {
	private static final String RESOURCE = "validationtypes.json";

	public static ValidationTypes load() {
		try (InputStream in = ValidationTypeLoader.class.getClassLoader().getResourceAsStream(RESOURCE)) {
			return new ObjectMapper().readValue(in, ValidationTypes.class);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + RESOURCE, e);
		}
	}
}
