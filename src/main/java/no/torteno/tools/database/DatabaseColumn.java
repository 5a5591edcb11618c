package no.torteno.tools.database;

import org.jspecify.annotations.Nullable;

/**
 * A column by its property name; its path in a query is the property itself, or the property of the entity's
 * composite key ({@code compId}) when the key holds it.
 */
public final class DatabaseColumn {

	private final String name;
	private final @Nullable Class<?> table;

	/**
	 * @param name the property name, resolved against the queried entity
	 */
	public DatabaseColumn(String name) {
		this(name, null);
	}

	/**
	 * @param name the property name
	 * @param table the entity that holds it, or null for the queried entity
	 */
	public DatabaseColumn(String name, @Nullable Class<?> table) {
		this.name = name;
		this.table = table;
	}

	/**
	 * @param queried the entity class of the query
	 * @return the property path, relative to the query's entity
	 */
	public String getPath(Class<?> queried) {
		Class<?> entity = table != null ? table : queried;
		Class<?> key = propertyType(entity, "compId");
		return key != null && propertyType(key, name) != null ? "compId." + name : name;
	}

	private static @Nullable Class<?> propertyType(Class<?> type, String property) {
		String suffix = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		for (String prefix : new String[] {"get", "is"}) {
			try {
				return type.getMethod(prefix + suffix).getReturnType();
			} catch (NoSuchMethodException e) {
				// try the next prefix
			}
		}
		return null;
	}
}
