package no.torteno.tools.misc;

import java.util.function.Consumer;

import tools.jackson.core.JsonGenerator;

/**
 * Writes nested JSON objects and arrays to a generator, their content given by callbacks.
 */
public final class JsonWriter {

	private final JsonGenerator gen;

	public JsonWriter(JsonGenerator gen) {
		this.gen = gen;
	}

	/** Writes an object whose properties the body writes. */
	public void writeObject(Runnable body) {
		gen.writeStartObject();
		body.run();
		gen.writeEndObject();
	}

	/** Writes a property whose value is an object whose properties the body writes. */
	public void writeObjectField(String name, Runnable body) {
		gen.writeName(name);
		writeObject(body);
	}

	/** Writes a property whose value is an array with what the body writes for each item. */
	public <T> void writeArrayField(String name, Iterable<T> items, Consumer<? super T> body) {
		gen.writeName(name);
		gen.writeStartArray();
		items.forEach(body);
		gen.writeEndArray();
	}
}
