/*
 * Holds a 3D vector, zero until set, exported as three formatted columns, shown as those values
 * joined by commas, and saved as three space-separated floats.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.Arrays;
import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A 3D vector school parameter, exported as three columns (name.x, name.y, name.z). */
public class VecSchoolParameter extends BaseSchoolParameter<Vec3> {
	private Vec3 value = Vec3.ZERO;

	public VecSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	public Vec3 getValue() {
		return value;
	}

	public void setValue(Vec3 value) {
		this.value = value;
	}

	@Override
	public String getDisplayValue() {
		return String.join(", ", getExportValues());
	}

	@Override
	public List<String> getExportNames() {
		// Appends the axis suffixes to the export name, so a name of centre gives centre.x,
		// centre.y and centre.z, whose lengths also set the export widths.
		return Arrays.stream(new String[] { ".x", ".y", ".z" }).map(s -> getExportName() + s).toList();
	}

	@Override
	public List<String> getExportValues() {
		return List.of(Utils.format(getFormat(), value.x()), Utils.format(getFormat(), value.y()), Utils.format(getFormat(), value.z()));
	}

	@Override
	public Element toXml() {
		return createElement(value.x() + " " + value.y() + " " + value.z());
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// Reads back the x y z text of toXml, splitting on runs of whitespace.
		String[] v = element.getTextTrim().split("\\s+");
		value = new Vec3(Float.parseFloat(v[0]), Float.parseFloat(v[1]), Float.parseFloat(v[2]));
	}
}
