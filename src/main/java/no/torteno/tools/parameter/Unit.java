package no.torteno.tools.parameter;

/**
 * The unit of a value: a formal name for files and exports, and a label shown after a value or name.
 */
public final class Unit {

	public static final Unit NONE = new Unit("", "");
	public static final Unit DIMENSIONLESS = new Unit("dimensionless", "");
	public static final Unit COUNT = new Unit("count", "");
	public static final Unit PERCENT = new Unit("%");
	public static final Unit METER = new Unit("m");
	public static final Unit METER_2 = new Unit("m^2", "m²");
	public static final Unit METER_3 = new Unit("m^3", "m³");
	public static final Unit METER_PER_SECOND = new Unit("m/s");
	public static final Unit KNOTS = new Unit("kn");
	public static final Unit DEGREES = new Unit("deg", "°");
	public static final Unit SECONDS = new Unit("s");
	public static final Unit UTC = new Unit("UTC");
	public static final Unit HZ = new Unit("Hz");
	public static final Unit WATT = new Unit("W");
	public static final Unit DB = new Unit("dB");
	public static final Unit DB_PER_METER = new Unit("dB/m");

	private final String formalName;
	private final String label;

	/** A unit whose formal name is its label. */
	public Unit(String label) {
		this(label, label);
	}

	private Unit(String formalName, String label) {
		this.formalName = formalName;
		this.label = label;
	}

	public String formalName() {
		return formalName;
	}

	/** The label shown after a value; empty for units that show none. */
	public String text() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
