/*
 * Holds a longitude/latitude rectangle, empty at zero until set, exported and shown as four
 * formatted values and saved as its corner, width and height.
 */
package no.torteno.korona.util.schoolparameters;

import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/**
 * A geographical box school parameter: x is longitude and y latitude, in degrees; exported as its
 * minimum and maximum latitude and longitude.
 */
public final class GeographicalBoxSchoolParameter extends BaseSchoolParameter<Rectangle2D> {
	private Rectangle2D value = new Rectangle2D.Double();

	public GeographicalBoxSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	public Rectangle2D getValue() {
		return value;
	}

	public void setValue(Rectangle2D value) {
		this.value = value;
	}

	@Override
	public String getDisplayValue() {
		return String.join(", ", getExportValues());
	}

	@Override
	public List<String> getExportNames() {
		// Latitude columns come first, in the order of getExportValues.
		return List.of(getExportName() + ".minLat", getExportName() + ".maxLat", getExportName() + ".minLon", getExportName() + ".maxLon");
	}

	@Override
	public List<String> getExportValues() {
		return List.of(Utils.format(getFormat(), value.getMinY()), Utils.format(getFormat(), value.getMaxY()),
				Utils.format(getFormat(), value.getMinX()), Utils.format(getFormat(), value.getMaxX()));
	}

	@Override
	public Element toXml() {
		// Saved as the x, y, width and height separated by spaces, for example 5.0 60.0 2.0 1.0
		// for longitudes 5 to 7 and latitudes 60 to 61.
		return createElement(value.getX() + " " + value.getY() + " " + value.getWidth() + " " + value.getHeight());
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		// Splits on runs of whitespace, after trimming, so the four numbers come back in the order
		// toXml wrote them.
		String[] v = element.getTextTrim().split("\\s+");
		value = new Rectangle2D.Double(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]),
				Double.parseDouble(v[3]));
	}
}
