package no.torteno.tools.io;

import java.io.PrintWriter;

/**
 * Writes fields of comma-separated and fixed-width text reports.
 */
public final class Print {

	private Print() {
	}

	/** Writes a comma and the value. */
	public static void commaAndValue(PrintWriter writer, Object value) {
		writer.print(',');
		writer.print(value);
	}

	/** Writes a space and the value right-aligned in the given width. */
	public static void spaceAndLeftPaddedValue(PrintWriter writer, int width, Object value) {
		writer.print(' ');
		writer.print(String.format("%" + width + "s", value));
	}

	/** Writes the value left-aligned in the given width. */
	public static void rightPaddedValue(PrintWriter writer, int width, Object value) {
		writer.print(String.format("%-" + width + "s", value));
	}
}
