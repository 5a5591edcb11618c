/*
 * Holds the calibration settings for one frequency as named parameters, which a
 * ParameterCollection writes to and restores from XML. Most measured quantities are split into a
 * base value and a correction, and the total getters add the two. In this class only
 * setPulseDuration notifies the ChangeManager; the other setters and copyFrom change values
 * silently. copyFrom copies every value except frequency and sphere, and reset uses it to restore
 * defaults while keeping those two.
 */
package no.privenix.seat.calibration;

import java.util.List;

import no.torteno.korona.data.ping.items.channel.AngleData;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.ParameterContainer;
import no.torteno.tools.parameter.Unit;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class CalibrationParameters implements ParameterContainer {
	/**
	 * Key that CalibrationList uses to look up entries; defaults to 0 unless a constructor or XML
	 * sets it.
	 */
	public final IntParameter frequency = new IntParameter(new Name("Frequency"), 0, Unit.NONE);
	/**
	 * The field default is WC38_1, but the frequency-only constructor sets Cu60.
	 */
	public final ObjectParameter<Sphere> sphere = new ObjectParameter<>(new Name("Sphere"), Sphere.WC38_1,
			Sphere.values());
	public final FloatParameter theoryTs = new FloatParameter(new Name("TheoryTS"), 0.0f, Unit.NONE);
	public final FloatParameter tsDeviation = new FloatParameter(new Name("TSDeviation"), 3.0f, Unit.NONE);
	public final FloatParameter maxBeamComp = new FloatParameter(new Name("MaxBeamComp"), 6.0f, Unit.NONE);
	public final FloatParameter pulseDuration = new FloatParameter(new Name("PulseDuration"), 0.0f, Unit.NONE);

	public final BooleanParameter initialized = new BooleanParameter(new Name("IsInitialized"), false,
			"Determines if the object has been initialized, for instance pulse length");

	public final FloatParameter tsGain = new FloatParameter(new Name("TSGain"), 0.0f, Unit.NONE, "Gain from datagram");
	public final FloatParameter tsGainCorrection = new FloatParameter(new Name("TSGainCorrection"), 0.0f, Unit.NONE,
			"Gain correction from curve fit");
	public final FloatParameter alongOffset = new FloatParameter(new Name("AlongOffset"), 0.0f, Unit.NONE,
			"Angle offset along");
	public final FloatParameter athwartOffset = new FloatParameter(new Name("AthwartOffset"), 0.0f, Unit.NONE,
			"Angle offset athwart");
	public final FloatParameter alongOffsetCorrection = new FloatParameter(new Name("AlongOffsetCorrection"), 0.0f,
			Unit.NONE, "Angle offset along correction");
	public final FloatParameter athwartOffsetCorrection = new FloatParameter(new Name("AthwartOffsetCorrection"), 0.0f,
			Unit.NONE, "Angle offset athwart correction");
	/**
	 * The along and athwart beam widths both default to 7.0 and are passed to AngleData in
	 * directivityCorrection.
	 */
	public final FloatParameter alongBeamWidth = new FloatParameter(new Name("AlongBeamWidth"), 7.0f, Unit.NONE,
			"Alpha angle width");
	public final FloatParameter athwartBeamWidth = new FloatParameter(new Name("AthwartBeamWidth"), 7.0f, Unit.NONE,
			"Beta angle width");
	public final FloatParameter saCorr = new FloatParameter(new Name("SaCorr"), 0.0f, Unit.NONE,
			"Input Sa correction");
	public final FloatParameter saCorrCorrection = new FloatParameter(new Name("SaCorrCorrection"), 0.0f, Unit.NONE,
			"Delta Sa correction");

	/**
	 * Not returned by getParameters, so it is not serialized; CalibrationList.add registers its
	 * own manager here.
	 */
	private final ChangeManager changes = new ChangeManager();

	/**
	 * Fills the parameters that getParameters returns with values read from the given element,
	 * which is the parameters child of a calibration element.
	 */
	public CalibrationParameters(final Element element) {
		final ParameterCollection pc = new ParameterCollection(this);
		pc.fromXml(element);
	}

	/**
	 * Sets only frequency, sphere and pulse duration; every other value keeps its field default.
	 */
	public CalibrationParameters(final int frequency, final Sphere sphere, final float pulseDuration) {
		this.frequency.setIntValue(frequency);
		this.sphere.setValue(sphere);
		this.pulseDuration.setFloatValue(pulseDuration);
	}

	public CalibrationParameters(final int frequency) {
		this(frequency, Sphere.Cu60, 0.0f);
	}

	/**
	 * Sets frequency and sphere here because copyFrom does not copy them.
	 */
	public CalibrationParameters(final CalibrationParameters calibrationParameters) {
		this.frequency.setIntValue(calibrationParameters.getFrequency());
		this.sphere.setValue(calibrationParameters.getSphere());
		copyFrom(calibrationParameters);
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		// This list decides what toXml writes and what the element constructor restores, so a new
		// field is persisted only if it is added here.
		return List.of(frequency, sphere, theoryTs, tsDeviation, maxBeamComp, pulseDuration, initialized, tsGain,
				tsGainCorrection, alongOffset, athwartOffset, alongOffsetCorrection, athwartOffsetCorrection,
				alongBeamWidth, athwartBeamWidth, saCorr, saCorrCorrection);
	}

	public Element toXml() {
		// Uses the same tag name as CalibrationList.CALIBRATION_TAG, so the lists written by
		// CalibrationList can be read back.
		final Element element = DocumentHelper.createElement("calibration");
		element.add(new ParameterCollection(this).toXml());
		return element;
	}

	public int getFrequency() {
		return frequency.getIntValue();
	}

	/**
	 * Base plus correction, for example tsGain 25.0 and tsGainCorrection -0.4 give 24.6; the three
	 * methods below combine their values the same way.
	 */
	public float getTotalGain() {
		return tsGainCorrection.getFloatValue() + tsGain.getFloatValue();
	}

	public float getTotalSaCorrection() {
		return saCorr.getFloatValue() + saCorrCorrection.getFloatValue();
	}

	public float getTotalAlongOffset() {
		return alongOffset.getFloatValue() + alongOffsetCorrection.getFloatValue();
	}

	public float getTotalAthwartOffset() {
		return athwartOffset.getFloatValue() + athwartOffsetCorrection.getFloatValue();
	}

	public Sphere getSphere() {
		return sphere.getValue();
	}

	public void setSphere(final Sphere sphere) {
		this.sphere.setValue(sphere);
	}

	public void setPulseDuration(final float pulseDuration) {
		this.pulseDuration.setFloatValue(pulseDuration);
		changes.notifyListeners();
	}

	public float getPulseDuration() {
		return pulseDuration.getFloatValue();
	}

	public ChangeManager getChanges() {
		return changes;
	}

	public double directivityCorrection(double alongAngle, double athwartAngle) {
		// Shifts each angle by only its offset correction before AngleData applies the beam
		// widths; for example, an along angle of 1.0 with a correction of 0.2 is passed as 0.8.
		return AngleData.getDirectivityCorrection(alongAngle - alongOffsetCorrection.getFloatValue(),
				athwartAngle - athwartOffsetCorrection.getFloatValue(), alongBeamWidth.getFloatValue(),
				athwartBeamWidth.getFloatValue());
	}

	public boolean isInitialized() {
		return initialized.getBooleanValue();
	}

	public void setInitialized(boolean initialized) {
		this.initialized.setBooleanValue(initialized);
	}

	public void copyFrom(CalibrationParameters other) {
		this.alongOffset.setFloatValue(other.alongOffset.getFloatValue());
		this.athwartOffset.setFloatValue(other.athwartOffset.getFloatValue());
		this.alongOffsetCorrection.setFloatValue(other.alongOffsetCorrection.getFloatValue());
		this.athwartOffsetCorrection.setFloatValue(other.athwartOffsetCorrection.getFloatValue());
		this.alongBeamWidth.setFloatValue(other.alongBeamWidth.getFloatValue());
		this.athwartBeamWidth.setFloatValue(other.athwartBeamWidth.getFloatValue());
		this.tsGainCorrection.setFloatValue(other.tsGainCorrection.getFloatValue());
		this.tsGain.setFloatValue(other.tsGain.getFloatValue());
		this.saCorr.setFloatValue(other.saCorr.getFloatValue());
		this.saCorrCorrection.setFloatValue(other.saCorrCorrection.getFloatValue());
		this.pulseDuration.setFloatValue(other.pulseDuration.getFloatValue());
		this.setInitialized(other.isInitialized());
		this.theoryTs.setFloatValue(other.theoryTs.getFloatValue());
		this.tsDeviation.setFloatValue(other.tsDeviation.getFloatValue());
		this.maxBeamComp.setFloatValue(other.maxBeamComp.getFloatValue());
	}

	public void reset() {
		// The temporary instance supplies the field defaults, with pulse duration 0, for all
		// fifteen copied values, while this object's frequency and sphere stay as they are.
		copyFrom(new CalibrationParameters(getFrequency()));
	}
}
