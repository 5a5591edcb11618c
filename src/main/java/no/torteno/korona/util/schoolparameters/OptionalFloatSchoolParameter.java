/*
 * Holds a float that is available only after setValue; when unavailable it shows as N/A, exports
 * as an empty column and saves as an empty element.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A float school parameter that may be not available; not available until set. */
public final class OptionalFloatSchoolParameter extends BaseSchoolParameter<Float> {
	private float value;
	private boolean available;

	public OptionalFloatSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	public float getValue() {
		// Returns the last set value, or 0, even when not available.
		return value;
	}

	public void setValue(double value) {
		this.value = (float) value;
		available = true;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setNotAvailable() {
		available = false;
	}

	@Override
	public String getDisplayValue() {
		return isAvailable() ? Utils.format(getFormat(), value) : "N/A";
	}

	@Override
	public List<String> getExportValues() {
		return List.of(isAvailable() ? Utils.format(getFormat(), value) : "");
	}

	@Override
	public Element toXml() {
		return createElement(isAvailable() ? Float.toString(value) : "");
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		String text = element.getTextTrim();
		if (text.isEmpty()) {
			// An empty element is the form toXml writes for an unavailable value.
			setNotAvailable();
		} else {
			setValue(Float.parseFloat(text));
		}
	}
}
