package no.privenix.seat.calibration;

/** The reference spheres of a sphere calibration: tungsten carbide of 38.1 mm and copper of 60 mm. */
public enum Sphere {
	/**
	 * Default of the sphere parameter.
	 */
	WC38_1,
	/**
	 * Default of the frequency-only constructor.
	 */
	Cu60
}
