package no.torteno.tools.misc.test;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;

import javax.swing.JMenu;
import javax.swing.JOptionPane;

import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LoggingManager;

/**
 * Checks for test runs and the debug menu that test builds show.
 */
public final class TestUtils {

	private TestUtils() {
	}

	/** @throws AssertionError if the values differ */
	public static void assertEquals(Object expected, Object actual) {
		if (!Objects.equals(expected, actual))
			throw new AssertionError("Expected " + expected + " but was " + actual);
	}

	/** @return a menu to try the logging and error handling, and to open the log file */
	public static JMenu createDebugMenu(LoggingManager logging) {
		JMenu menu = new JMenu("Debug");
		menu.add("Log a warning").addActionListener(_ -> Log.global.warning("Test warning from the debug menu"));
		menu.add("Throw an exception").addActionListener(_ -> {
			throw new IllegalStateException("Test exception from the debug menu");
		});
		menu.add("Open log file").addActionListener(_ -> {
			Path file = logging.getLogFile();
			if (file == null) {
				JOptionPane.showMessageDialog(menu, "No log file");
				return;
			}
			try {
				Desktop.getDesktop().open(file.toFile());
			} catch (IOException | UnsupportedOperationException ex) {
				Log.global.log(Level.WARNING, "Cannot open " + file, ex);
			}
		});
		return menu;
	}
}
