package no.torteno.prombe.ui.icons;

import no.torteno.tools.swing.svg.SvgIcon;

/**
 * The icons of PROMBE's user interface: that of its database reports (a blank placeholder).
 */
public final class IconResources {

	public static final SvgIcon REPORT_ICON = SvgIcon.of("no/torteno/prombe/ui/icons/report.svg");

	private IconResources() {
	}
}
