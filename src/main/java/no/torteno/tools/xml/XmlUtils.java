package no.torteno.tools.xml;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.jspecify.annotations.Nullable;

/**
 * Reading, writing and comparing dom4j XML documents. Files are written indented, in UTF-8.
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	public static Document readDocument(Path file) throws IOException {
		try (var in = Files.newInputStream(file)) {
			return SAXReader.createDefault().read(in, file.toUri().toString());
		} catch (DocumentException e) {
			throw new IOException("Invalid XML in " + file + ": " + e.getMessage(), e);
		}
	}

	/** Parses XML text. */
	public static Document readDocument(String xml) throws IOException {
		try {
			return SAXReader.createDefault().read(new StringReader(xml));
		} catch (DocumentException e) {
			throw new IOException("Invalid XML: " + e.getMessage(), e);
		}
	}

	/** @return the document, or null if the file does not exist */
	public static @Nullable Document readDocumentIfExists(Path file) throws IOException {
		return Files.exists(file) ? readDocument(file) : null;
	}

	/** Writes the element as the root of a new document to the file, creating its folder if need be. */
	public static void writeDocument(Element root, Path file) throws IOException {
		Files.createDirectories(file.toAbsolutePath().getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			XMLWriter writer = new XMLWriter(out, OutputFormat.createPrettyPrint());
			writer.write(DocumentHelper.createDocument(root.createCopy()));
			writer.flush();
		}
	}

	/** @return the element as indented XML, as files are written */
	public static String toDefaultString(Element e) {
		return toString(e, OutputFormat.createPrettyPrint());
	}

	/** @return the element as XML without indentation or line breaks */
	public static String toCompactString(Element e) {
		return toString(e, OutputFormat.createCompactFormat());
	}

	private static String toString(Element e, OutputFormat format) {
		StringWriter sw = new StringWriter();
		try {
			XMLWriter writer = new XMLWriter(sw, format);
			writer.write(e);
			writer.flush();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
		return sw.toString();
	}

	/** @return whether the elements hold the same XML, ignoring indentation */
	public static boolean equalContent(Element a, Element b) {
		return toCompactString(a).equals(toCompactString(b));
	}

	/** @return whether the file holds the same XML as the element; false if it cannot be read */
	public static boolean equalContent(Element e, Path file) {
		try {
			return Files.exists(file) && equalContent(e, readDocument(file).getRootElement());
		} catch (IOException ex) {
			return false;
		}
	}

	/** @return the version attribute of the element, "0" if it has none */
	public static String getVersion(Element e) {
		return e.attributeValue("version", "0");
	}
}
