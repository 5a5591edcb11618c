package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** An integer school parameter that may be not available; not available until set. */
public class OptionalIntSchoolParameter extends BaseSchoolParameter<Integer> {
	private int value;
	private boolean available;

	public OptionalIntSchoolParameter(Name name, String unit) {
		super(name, unit);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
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
		return isAvailable() ? Integer.toString(value) : "N/A";
	}

	@Override
	public List<String> getExportValues() {
		return List.of(isAvailable() ? Integer.toString(value) : "");
	}

	@Override
	public Element toXml() {
		return createElement(Integer.toString(value));
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// Through setValue and isAvailable, so that subclasses' notions of availability hold
		setValue(Integer.parseInt(element.getTextTrim()));
	}
}
