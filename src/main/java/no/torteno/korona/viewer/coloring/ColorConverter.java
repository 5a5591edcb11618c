package no.torteno.korona.viewer.coloring;

/** Turns data values into display colours. */
public interface ColorConverter {

	/** The RGB colour (0xRRGGBB) of a value. */
	int getRGB(float value);
}
