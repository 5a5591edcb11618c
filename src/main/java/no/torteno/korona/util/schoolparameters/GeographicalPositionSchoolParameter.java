/*
 * Holds a geographical point that is shown and exported as latitude then longitude with six
 * decimals, and saved as longitude then latitude.
 */
package no.torteno.korona.util.schoolparameters;

import java.util.List;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;

/** A geographical position school parameter, exported as latitude and longitude in degrees. */
public class GeographicalPositionSchoolParameter extends BaseSchoolParameter<GeoPoint> {
	private GeoPoint value = new GeoPoint();

	public GeographicalPositionSchoolParameter(Name name) {
		super(name, "°", "%.6f");
	}

	public GeoPoint getValue() {
		return value;
	}

	public void setValue(GeoPoint value) {
		this.value = value;
	}

	/** The start of the export column names. */
	protected String getExportNamePrefix() {
		// An override changes both column names at once; by default a name of pos gives pos.lat
		// and pos.lon.
		return getExportName();
	}

	@Override
	public String getDisplayValue() {
		return String.join(", ", getExportValues());
	}

	@Override
	public List<String> getExportNames() {
		return List.of(getExportNamePrefix() + ".lat", getExportNamePrefix() + ".lon");
	}

	@Override
	public List<String> getExportValues() {
		return List.of(Utils.format(getFormat(), value.getLatitude()), Utils.format(getFormat(), value.getLongitude()));
	}

	@Override
	public Element toXml() {
		// Longitude comes first here, the reverse of the export order.
		return createElement(value.getLongitude() + " " + value.getLatitude());
	}

	@Override
	protected void doRestoreFromXml(Element element) {
		String[] v = element.getTextTrim().split("\\s+");
		// The two whitespace-separated numbers are passed to GeoPoint in the order saved,
		// longitude then latitude.
		value = new GeoPoint(Double.parseDouble(v[0]), Double.parseDouble(v[1]));
	}
}
