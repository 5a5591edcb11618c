/*
 * Loads the shared menu and button icons once, when the class is first used, as SVG resources
 * under one package path named after each icon. The check and checkbox icons are private, and
 * callers get them by a boolean through the two helpers.
 */
package no.torteno.tools.swing.icons;

import no.torteno.tools.swing.svg.SvgIcon;

/**
 * The common icons of menus and buttons.
 */
public final class MiscIcons {

	/**
	 * Prefix shared by every icon resource; load appends the icon name and the ".svg" suffix.
	 */
	private static final String PATH = "no/torteno/tools/swing/icons/";

	public static final SvgIcon ADD = load("add");
	public static final SvgIcon DELETE = load("delete");
	public static final SvgIcon EXPORT = load("export");
	public static final SvgIcon HOME = load("home");
	public static final SvgIcon NARROW_LEFT = load("narrow-left");
	public static final SvgIcon NARROW_LEFT_LEFT = load("narrow-left-left");
	public static final SvgIcon NARROW_RIGHT = load("narrow-right");
	public static final SvgIcon NARROW_RIGHT_RIGHT = load("narrow-right-right");
	public static final SvgIcon OPEN = load("open");
	public static final SvgIcon PAUSE = load("pause");
	public static final SvgIcon PLAY = load("play");
	public static final SvgIcon PLAY_BACKWARD = load("play-backward");
	public static final SvgIcon POWER = load("power");
	public static final SvgIcon REDO = load("redo");
	public static final SvgIcon SCATTER_PLOT = load("scatter-plot");
	public static final SvgIcon SETTINGS = load("settings");
	public static final SvgIcon STEP_BACK = load("step-back");
	public static final SvgIcon STEP_FORWARD = load("step-forward");
	public static final SvgIcon UNDO = load("undo");
	/**
	 * These four are private, so callers choose among them only by state through check and
	 * checkBox.
	 */
	private static final SvgIcon CHECK = load("check");
	private static final SvgIcon NO_CHECK = load("no-check");
	private static final SvgIcon CHECKBOX_CHECKED = load("checkbox-checked");
	private static final SvgIcon CHECKBOX_UNCHECKED = load("checkbox-unchecked");

	private MiscIcons() {
	}

	/**
	 * Example: load("add") asks SvgIcon.of for "no/torteno/tools/swing/icons/add.svg".
	 */
	private static SvgIcon load(String name) {
		return SvgIcon.of(PATH + name + ".svg");
	}

	/** Returns a check mark for a selected menu item, an empty icon of the same size otherwise. */
	public static SvgIcon check(boolean selected) {
		return selected ? CHECK : NO_CHECK;
	}

	/** Returns a checked or an unchecked box. */
	public static SvgIcon checkBox(boolean checked) {
		return checked ? CHECKBOX_CHECKED : CHECKBOX_UNCHECKED;
	}
}
