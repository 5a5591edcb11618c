package no.torteno.tools.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * The shared Jackson mapper and file helpers for JSON.
 */
public final class JsonUtils {

	private JsonUtils() {
	}

	public static final ObjectMapper JSON_MAPPER = JsonMapper.builder().build();

	/** Writes the value to the file, indented. */
	public static void writeValuePrettily(Path file, Object value) throws IOException {
		writeValue(file, value, true);
	}

	/** Writes the value to the file, indented if pretty. */
	public static void writeValue(Path file, Object value, boolean pretty) throws IOException {
		try (OutputStream out = Files.newOutputStream(file)) {
			(pretty ? JSON_MAPPER.writerWithDefaultPrettyPrinter() : JSON_MAPPER.writer()).writeValue(out, value);
		}
	}
}
