package no.torteno.tools.database.content;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import no.torteno.tools.database.DatabaseConnection;
import no.torteno.tools.database.hibernate.BaseDatabaseObject;

import org.dom4j.Attribute;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jspecify.annotations.Nullable;

/**
 * Default rows of database tables: those of the XML file of each entity in a folder ({@code <Entity>.xml}, one
 * element per row, one attribute per property, key properties by their own name) and those added to
 * {@link #getContent()}.
 */
public final class DatabaseXmlContent {

	private final Map<Class<? extends BaseDatabaseObject>, List<BaseDatabaseObject>> content = new LinkedHashMap<>();
	private final Path dir;
	private final Predicate<Class<? extends BaseDatabaseObject>> filter;

	/**
	 * @param classes the entity classes, each after those it refers to
	 * @param dir the folder of the XML files
	 */
	public DatabaseXmlContent(List<Class<? extends BaseDatabaseObject>> classes, Path dir) {
		this(classes, dir, cls -> true);
	}

	/**
	 * @param classes the entity classes, each after those it refers to
	 * @param dir the folder of the XML files
	 * @param filter accepts the entity classes whose rows are saved
	 */
	public DatabaseXmlContent(List<Class<? extends BaseDatabaseObject>> classes, Path dir,
			Predicate<Class<? extends BaseDatabaseObject>> filter) {
		classes.forEach(cls -> content.put(cls, new ArrayList<>()));
		this.dir = dir;
		this.filter = filter;
	}

	/** @return the rows added in code, by entity class */
	public Map<Class<? extends BaseDatabaseObject>, List<BaseDatabaseObject>> getContent() {
		return content;
	}

	/**
	 * Inserts or updates the rows of the accepted classes.
	 *
	 * @param connection the database
	 * @throws IOException if an XML file cannot be read
	 */
	public void save(DatabaseConnection connection) throws IOException {
		save(connection, filter);
	}

	/**
	 * Inserts or updates the rows of the classes that both filters accept.
	 *
	 * @param connection the database
	 * @param classFilter accepts the entity classes whose rows are saved
	 * @throws IOException if an XML file cannot be read
	 */
	public void save(DatabaseConnection connection, Predicate<Class<? extends BaseDatabaseObject>> classFilter)
			throws IOException {
		List<BaseDatabaseObject> rows = new ArrayList<>();
		for (var entry : content.entrySet()) {
			if (filter.test(entry.getKey()) && classFilter.test(entry.getKey())) {
				rows.addAll(read(entry.getKey()));
				rows.addAll(entry.getValue());
			}
		}
		connection.executeStatelessQuery(session -> rows.forEach(session::upsert));
	}

	private List<BaseDatabaseObject> read(Class<? extends BaseDatabaseObject> cls) throws IOException {
		Path file = dir.resolve(cls.getSimpleName() + ".xml");
		List<BaseDatabaseObject> rows = new ArrayList<>();
		if (!Files.exists(file)) {
			return rows;
		}
		try {
			for (Element element : new SAXReader().read(file.toFile()).getRootElement().elements()) {
				BaseDatabaseObject row = cls.getConstructor().newInstance();
				Object key = null;
				Method keyGetter = getter(cls, "compId");
				if (keyGetter != null) {
					key = keyGetter.getReturnType().getConstructor().newInstance();
					setter(cls, "compId").invoke(row, key);
				}
				for (Attribute attribute : element.attributes()) {
					boolean inKey = key != null && getter(key.getClass(), attribute.getName()) != null;
					set(inKey ? key : row, attribute.getName(), attribute.getValue());
				}
				rows.add(row);
			}
		} catch (DocumentException e) {
			throw new IOException("Cannot read " + file, e);
		} catch (ReflectiveOperationException e) {
			throw new IOException("Cannot fill " + cls.getSimpleName() + " from " + file, e);
		}
		return rows;
	}

	private static void set(Object target, String property, String text) throws ReflectiveOperationException {
		Method setter = setter(target.getClass(), property);
		Object value = switch (setter.getParameterTypes()[0].getSimpleName()) {
			case "short", "Short" -> Short.valueOf(text);
			case "int", "Integer" -> Integer.valueOf(text);
			case "long", "Long" -> Long.valueOf(text);
			case "float", "Float" -> Float.valueOf(text);
			case "double", "Double" -> Double.valueOf(text);
			case "boolean", "Boolean" -> Boolean.valueOf(text);
			default -> text;
		};
		setter.invoke(target, value);
	}

	private static @Nullable Method getter(Class<?> type, String property) {
		try {
			return type.getMethod("get" + capitalized(property));
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	private static Method setter(Class<?> type, String property) throws NoSuchMethodException {
		Method getter = getter(type, property);
		if (getter == null) {
			throw new NoSuchMethodException(type.getSimpleName() + " has no property " + property);
		}
		return type.getMethod("set" + capitalized(property), getter.getReturnType());
	}

	private static String capitalized(String property) {
		return Character.toUpperCase(property.charAt(0)) + property.substring(1);
	}
}
