package no.torteno.korona.util.schoolparameters;

import java.util.ArrayList;
import java.util.List;

import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/**
 * A school parameter holding a list of school parameters (of type P), saved as child elements; a subclass creates
 * the items that it restores.
 */
@SuppressWarnings("rawtypes")
public abstract class ListSchoolParameter<P extends BaseSchoolParameter> extends BaseSchoolParameter<List<P>> {
	private final List<P> list = new ArrayList<>();

	protected ListSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	/** Creates an item of the list as it is restored from a work file. */
	protected abstract BaseSchoolParameter<?> createNewParameter(Name name, String unit, String format);

	public List<P> getList() {
		return list;
	}

	public void addValue(P value) {
		list.add(value);
	}

	public void clear() {
		list.clear();
	}

	@Override
	public String getDisplayValue() {
		return String.join(", ", list.stream().map(BaseSchoolParameter::getDisplayValue).toList());
	}

	@Override
	public List<String> getExportValues() {
		return List.of(getDisplayValue());
	}

	@Override
	public Element toXml() {
		Element element = createElement();
		list.forEach(p -> element.add(p.toXml()));
		return element;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void doRestoreFromXml(Element element) {
		list.clear();
		for (Element child : element.elements()) {
			var p = (P) createNewParameter(new Name(child.getName()), getUnit(), getFormat());
			p.fromXml(child);
			list.add(p);
		}
	}
}
