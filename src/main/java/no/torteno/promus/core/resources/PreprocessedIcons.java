package no.torteno.promus.core.resources;

import no.torteno.promus.korona.common.PromusPaths;
import no.torteno.tools.swing.svg.SvgIcon;

/**
 * The icons of PROMUS in LSSS: the PROMUS feature, the start of its preprocessing and its preprocessed data.
 */
public final class PreprocessedIcons {

	public static final SvgIcon promusIcon = PromusPaths.PROMUS_ICON;
	public static final SvgIcon PREPROCESS = SvgIcon.of("no/torteno/promus/core/resources/images/preprocess.svg");
	public static final SvgIcon PREPROCESSED_DATA = SvgIcon.of("no/torteno/promus/core/resources/images/preprocessed-data.svg");

	private PreprocessedIcons() {
	}
}
