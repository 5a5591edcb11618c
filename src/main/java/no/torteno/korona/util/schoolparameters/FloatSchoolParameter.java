/*
 * Holds a float value that is shown and exported through the parameter's format and saved to the
 * work file as Float.toString text, so a value never computed writes NaN.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A float school parameter; NaN until computed. */
public class FloatSchoolParameter extends BaseSchoolParameter<Float> {
	private float value = Float.NaN;

	/** A parameter without unit, shown with two decimals. */
	public FloatSchoolParameter(Name name) {
		this(name, "", "%.2f");
	}

	public FloatSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setValue(double value) {
		// Narrows to float, so doubles beyond float precision are rounded.
		this.value = (float) value;
	}

	@Override
	public String getDisplayValue() {
		return getExportValue();
	}

	/** The value as exported, and as shown. */
	public String getExportValue() {
		return Utils.format(getFormat(), value);
	}

	@Override
	public List<String> getExportValues() {
		return List.of(getExportValue());
	}

	@Override
	public Element toXml() {
		return createElement(Float.toString(value));
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// Float.parseFloat reads back the NaN that toXml writes for an uncomputed value, so it
		// stays NaN after a restore.
		value = Float.parseFloat(element.getTextTrim());
	}
}
