/*
 * Rounding that returns every bound unchanged, so a rectangle keeps the exact extent of the
 * corners.
 */
package no.torteno.promus.lsss.morphology;

class IdentityScale extends AxisRounding {

	@Override
	double lowerX(double coordinate) {
		return coordinate;
	}

	@Override
	double upperX(double coordinate) {
		return coordinate;
	}

	@Override
	double lowerY(double coordinate) {
		return coordinate;
	}

	@Override
	double upperY(double coordinate) {
		return coordinate;
	}

}
