/*
 * Holds constant AWT colours, each built from a 24-bit RGB value given in hex.
 */
package no.torteno.tools.swing;

import java.awt.Color;

/**
 * Named colours (as in CSS) that AWT lacks.
 */
public final class ColorUtils {

	public static final Color DARKGREEN = new Color(0x006400);
	public static final Color GREEN = new Color(0x008000);
	public static final Color LIGHTBLUE = new Color(0xADD8E6);
	public static final Color LIGHTPINK = new Color(0xFFB6C1);
	public static final Color MEDIUMORCHID = new Color(0xBA55D3);
	public static final Color ORANGE = new Color(0xFFA500);
	public static final Color TURQUOISE = new Color(0x40E0D0);

	/**
	 * Private, as the class only offers its static constants.
	 */
	private ColorUtils() {
	}
}
