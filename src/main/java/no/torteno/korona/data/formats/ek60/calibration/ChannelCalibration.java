/*
 * Holds the values of one channel or default element of the calibration file. The constructor
 * reads each value by its child element's name through value; a missing element, or EMPTY with no
 * element, leaves every value absent.
 */
package no.torteno.korona.data.formats.ek60.calibration;

import java.util.Optional;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The calibrated values of one channel; each is absent where the calibration file gives none.
 */
public final class ChannelCalibration {

	public static final ChannelCalibration EMPTY = new ChannelCalibration(null);

	public final Optional<Float> gain;
	public final Optional<Float> equivalentBeamAngle;
	public final Optional<Float> profosRo;
	public final Optional<Integer> profosBeamWithMode;
	public final Optional<Float> profosFrequency;
	public final Optional<Float> profosTau;
	public final Optional<Float> profosTauEff;

	ChannelCalibration(@Nullable Element element) {
		gain = value(element, "gain");
		equivalentBeamAngle = value(element, "equivalentBeamAngle");
		profosRo = value(element, "profosRo");
		// The element is profosBeamWidthMode; it is parsed as a float and truncated, so 2.7 gives
		// 2.
		profosBeamWithMode = value(element, "profosBeamWidthMode").map(Float::intValue);
		profosFrequency = value(element, "profosFrequency");
		profosTau = value(element, "profosTau");
		profosTauEff = value(element, "profosTauEff");
	}

	private static Optional<Float> value(@Nullable Element element, String name) {
		if (element == null) {
			return Optional.empty();
		}
		// A child element that is absent or blank gives no value; text that is not a number throws
		// NumberFormatException from the constructor.
		String text = element.elementTextTrim(name);
		return text == null || text.isEmpty() ? Optional.empty() : Optional.of(Float.parseFloat(text));
	}
}
