package no.torteno.prombe.common.icons;

import no.torteno.prombe.resources.PluginPaths;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * The icons of PROMBE's user interface: the PROMBE icon (of the plugin, its test plugin and its data
 * configuration), the start of preprocessing, and its database reports (a blank placeholder).
 */
public final class IconResources {

	public static final SvgIcon icon = PluginPaths.icon;
	public static final SvgIcon ICON = icon;
	public static final SvgIcon START = MiscIcons.PLAY;
	public static final SvgIcon REPORT_ICON = SvgIcon.of("no/torteno/prombe/common/icons/report.svg");

	private IconResources() {
	}
}
