package no.torteno.korona.util;

import no.torteno.tools.plot.ExportTransform;

/** The rounding of exported values by kind. */
public final class ExportRounding {
	private ExportRounding() {
	}

	/** Depths and distances in metres, to the centimetre. */
	public static ExportTransform depth() {
		return ExportTransform.round(100.0);
	}

	/** Angles in degrees, to a tenth of a degree. */
	public static ExportTransform degrees() {
		return ExportTransform.round(10.0);
	}

	/** Latitudes and longitudes in degrees, to a millionth of a degree (about 0.1 m). */
	public static ExportTransform geoPos() {
		return ExportTransform.round(1.0e6);
	}
}
