package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** An integer school parameter. */
public final class IntSchoolParameter extends BaseSchoolParameter<Integer> {
	/**
	 * 0 until it is set or restored from XML.
	 */
	private int value;

	public IntSchoolParameter(Name name, String unit) {
		super(name, unit);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	@Override
	public String getDisplayValue() {
		return Integer.toString(value);
	}

	@Override
	public List<String> getExportValues() {
		// One export column, with the same text as the display value.
		return List.of(getDisplayValue());
	}

	@Override
	public Element toXml() {
		return createElement(Integer.toString(value));
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// The text is trimmed first. Text that is not an integer throws NumberFormatException
		// here.
		value = Integer.parseInt(element.getTextTrim());
	}
}
