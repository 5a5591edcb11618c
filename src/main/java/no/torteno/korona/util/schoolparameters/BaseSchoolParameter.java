package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/**
 * A computed property (of value type T) of a school that an aspect produces: shown with its unit, exported as one
 * or more columns, and saved to and restored from the work file.
 */
public abstract class BaseSchoolParameter<T> extends Configurable {
	private final String unit;
	private final String format;
	private boolean initializedFromXml;

	protected BaseSchoolParameter(Name name, String unit) {
		this(name, unit, "");
	}

	protected BaseSchoolParameter(Name name, String unit, String format) {
		super(name);
		this.unit = unit;
		this.format = format;
	}

	public String getUnit() {
		return unit;
	}

	/** The format (as for String.format) of the value. */
	public String getFormat() {
		return format;
	}

	public abstract String getDisplayValue();

	/** The export column name of a one-column parameter. */
	public String getExportName() {
		return getName().persistentName();
	}

	public List<String> getExportNames() {
		return List.of(getExportName());
	}

	/** The export values, one for each of {@link #getExportNames()}. */
	public abstract List<String> getExportValues();

	/** The export column widths: each the width of its name, at least {@link #getMinExportWidth()}. */
	public List<Integer> getExportWidths() {
		return getExportNames().stream().map(n -> Math.max(n.length(), getMinExportWidth())).toList();
	}

	public int getMinExportWidth() {
		return 8;
	}

	public boolean isDisplayParameter() {
		return true;
	}

	/** Whether the value was restored from a work file rather than computed. */
	public boolean isInitializedFromXml() {
		return initializedFromXml;
	}

	@Override
	public void fromXml(Element element) {
		doRestoreFromXml(element);
		initializedFromXml = true;
	}

	/** Restores the value from the element that {@link #toXml()} wrote. */
	protected abstract void doRestoreFromXml(Element element);

	/** The element of this parameter with the given text as its value. */
	protected Element createElement(String text) {
		Element element = createElement();
		element.setText(text);
		return element;
	}
}
