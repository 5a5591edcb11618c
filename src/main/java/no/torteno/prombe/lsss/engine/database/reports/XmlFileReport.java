package no.torteno.prombe.lsss.engine.database.reports;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import lombok.SneakyThrows;

import org.jspecify.annotations.Nullable;

/**
 * A report written as an XML file: the header when it opens, a part for each stored interval, the footer and the
 * closing elements at the end.
 */
abstract class XmlFileReport extends ExportStep {

	/**
	 * Both fields are null while the report is closed. open sets them, and close clears them.
	 */
	private @Nullable OutputStream stream;
	private @Nullable XMLStreamWriter writer;

	XmlFileReport(int index, PrombeReportManager context) {
		super(index, context);
	}

	@Override
	String getFileSuffix() {
		return ".xml";
	}

	@Override
	@SneakyThrows
	void open(Path directory, ReportData data, float from, float to) throws IOException {
		// The file name is the prefix, "_L", from, "_", to and ".xml", with the floats in Java's
		// default format. For example, from 12.5 and to 30 give "<prefix>_L12.5_30.0.xml".
		stream = Files.newOutputStream(directory.resolve(getFilePrefix() + "_L" + from + "_" + to + getFileSuffix()));
		writer = XMLOutputFactory.newInstance().createXMLStreamWriter(stream, "UTF-8");
		writeHeader(writer, data);
	}

	abstract void writeHeader(XMLStreamWriter writer, ReportData data);

	abstract void writeDistance(XMLStreamWriter writer, ReportData data);

	abstract void writeFooter(XMLStreamWriter writer, ReportData data);

	abstract void writeEnd(XMLStreamWriter writer, ReportData data);

	/** Writes the part of the interval that {@code data} holds. */
	void writeRow(ReportData data) {
		writeDistance(getWriter(), data);
	}

	/**
	 * Writes the footer and then the closing elements. Both fail with IllegalStateException unless
	 * the report is open.
	 */
	@Override
	void writeFooter(ReportData data) {
		writeFooter(getWriter(), data);
		writeEnd(getWriter(), data);
	}

	/** Adds an attribute to the element being written. */
	@SneakyThrows
	void attribute(String name, Object value) {
		getWriter().writeAttribute(name, String.valueOf(value));
	}

	/** Writes an element holding {@code value} as text. */
	@SneakyThrows
	void element(String name, Object value) {
		XMLStreamWriter w = getWriter();
		w.writeStartElement(name);
		w.writeCharacters(String.valueOf(value));
		w.writeEndElement();
	}

	/**
	 * Guards every write: calling before open or after close throws.
	 */
	private XMLStreamWriter getWriter() {
		if (writer == null)
			throw new IllegalStateException("The report is not open");
		return writer;
	}

	@Override
	@SneakyThrows
	void close() {
		// Closing an XMLStreamWriter does not close the underlying stream, so the stream is closed
		// separately afterwards.
		if (writer != null) {
			writer.close();
			// The fields are nulled so that a second close does nothing.
			writer = null;
		}
		if (stream != null) {
			stream.close();
			stream = null;
		}
	}
}
