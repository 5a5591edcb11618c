package no.torteno.tools.swing;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

import org.jspecify.annotations.Nullable;

/**
 * Keeps a window's position and size in the preferences, so that it opens where it was last left.
 */
public final class GeometryListener extends ComponentAdapter {

	private final Window window;
	private final Preferences preferences;
	private final String key;

	private GeometryListener(Window window, Preferences preferences, String key) {
		this.window = window;
		this.preferences = preferences;
		this.key = key;
	}

	/**
	 * Gives the window its stored bounds, or else the default size (and location, or centred on the screen),
	 * then stores its bounds each time it is moved or resized.
	 */
	public static void startPreferenceSyncing(Window window, Dimension defaultSize, @Nullable Point defaultLocation,
			Preferences preferences, String key) {
		Rectangle stored = parse(preferences.get(key, ""));
		if (stored != null) {
			window.setBounds(stored);
		} else {
			window.setSize(defaultSize);
			if (defaultLocation != null) {
				window.setLocation(defaultLocation);
			} else {
				window.setLocationRelativeTo(null);
			}
		}
		window.addComponentListener(new GeometryListener(window, preferences, key));
	}

	private static @Nullable Rectangle parse(String text) {
		String[] parts = text.split(",");
		if (parts.length != 4) {
			return null;
		}
		try {
			return new Rectangle(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
					Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	private void store() {
		Rectangle b = window.getBounds();
		preferences.put(key, b.x + "," + b.y + "," + b.width + "," + b.height);
	}

	@Override
	public void componentResized(ComponentEvent e) {
		store();
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		store();
	}
}
