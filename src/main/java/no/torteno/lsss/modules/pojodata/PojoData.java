package no.torteno.lsss.modules.pojodata;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import no.torteno.tools.parameter.Unit;

import tools.jackson.databind.json.JsonMapper;

/**
 * Named values that a module shows, as plain data for other programs: values, values with their unit, and
 * nested data; written as JSON.
 */
public final class PojoData {

	/**
	 * Shared instance whose values map is immutable.
	 */
	private static final PojoData EMPTY = new PojoData("", Map.of());
	private static final JsonMapper JSON = JsonMapper.builder().build();

	private final String name;
	private final Map<String, Object> values;

	private PojoData(String name, Map<String, Object> values) {
		this.name = name;
		this.values = values;
	}

	public static PojoData empty() {
		return EMPTY;
	}

	/** A builder of the data of the module named {@code name}. */
	public static Builder newBuilder(String name) {
		return new Builder(name);
	}

	/** The values as JSON, under the name of the module: plain values, values with unit, nested values. */
	public String toJson() {
		// Written as one object keyed by the module name.
		return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(Map.of(name, values));
	}

	/**
	 * Collects the values of a {@link PojoData}.
	 */
	public static final class Builder {

		private final String name;
		private final Map<String, Object> values = new LinkedHashMap<>();

		private Builder(String name) {
			this.name = name;
		}

		/** A builder of nested data. */
		public Builder newBuilder() {
			// The nested builder reuses this name, but only the values of nested data are ever
			// stored, so that name is not written.
			return new Builder(name);
		}

		public Builder with(String key, Object value) {
			// A PojoData value is stored as its map, so it is written as a nested object without
			// its name.
			values.put(key, value instanceof PojoData data ? data.values : value);
			return this;
		}

		public Builder with(String key, Unit unit, Object value) {
			// Stored as a nested object with "value" and the unit's formal name under "unit".
			Map<String, Object> withUnit = new LinkedHashMap<>();
			withUnit.put("value", value);
			withUnit.put("unit", unit.formalName());
			values.put(key, withUnit);
			return this;
		}

		/** Adds all values of {@code data}. */
		public Builder with(PojoData data) {
			// Keys already present take the new value but keep their original position, since
			// LinkedHashMap keeps insertion order.
			values.putAll(data.values);
			return this;
		}

		public PojoData build() {
			// Copied so that later calls to with on this builder do not change the built data.
			return new PojoData(name, Collections.unmodifiableMap(new LinkedHashMap<>(values)));
		}
	}
}
