/*
 * Declares rounding of a lower or upper bound on each axis, used to widen a bounding rectangle.
 */
package no.torteno.promus.lsss.morphology;

abstract class AxisRounding {
	abstract double lowerX(double coordinate);

	abstract double upperX(double coordinate);

	abstract double lowerY(double coordinate);

	abstract double upperY(double coordinate);
}
