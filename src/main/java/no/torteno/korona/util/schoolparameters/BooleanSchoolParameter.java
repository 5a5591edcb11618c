/*
 * Holds a yes/no value, false until set, shown as Yes or No but exported and saved as true or
 * false.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A yes/no school parameter. */
public final class BooleanSchoolParameter extends BaseSchoolParameter<Boolean> {
	private boolean value;

	public BooleanSchoolParameter(Name name) {
		super(name, "");
	}

	public boolean getValue() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	@Override
	public String getDisplayValue() {
		return value ? "Yes" : "No";
	}

	@Override
	public List<String> getExportValues() {
		return List.of(Boolean.toString(value));
	}

	@Override
	public Element toXml() {
		return createElement(Boolean.toString(value));
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// Boolean.parseBoolean ignores case and reads any text other than true, such as an empty
		// element, as false.
		value = Boolean.parseBoolean(element.getTextTrim());
	}
}
