/*
 * Holds free text, empty until set, shown, exported and saved as it is.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A text school parameter. */
public class StringSchoolParameter extends BaseSchoolParameter<String> {
	private String value = "";

	public StringSchoolParameter(Name name) {
		this(name, "");
	}

	public StringSchoolParameter(Name name, String unit) {
		super(name, unit);
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public String getDisplayValue() {
		return value;
	}

	@Override
	public List<String> getExportValues() {
		return List.of(value);
	}

	@Override
	public Element toXml() {
		return createElement(value);
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// getText rather than getTextTrim keeps leading and trailing spaces of the saved text,
		// unlike the other parameters' restores.
		value = element.getText();
	}
}
