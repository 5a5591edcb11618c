package no.torteno.promus.bottomdetect;

import java.util.Collection;

/**
 * Least-squares plane fit to bottom points: z = slopeX * x + slopeY * y +
 * intercept.
 *
 * @param slopeX slope in x direction.
 * @param slopeY slope in y direction.
 * @param intercept value of z where x and y are 0.
 */
record PlaneFit(double slopeX, double slopeY, double intercept) {

	private final static int COEFFICIENTS = 4;
	private final static int ROWS = COEFFICIENTS;
	/**
	 * 10 entries hold the packed upper triangle of the symmetric 4x4 matrix (4*5/2).
	 */
	private final static int WORK_SIZE = 2 * COEFFICIENTS + 2;

	/**
	 * Builds and solves the normal equations of a least-squares fit. The
	 * symmetric matrix is kept packed (upper triangle, row by row) in b,
	 * starting at index 1.
	 * <p>
	 * pm 1 clears b, pm 2 adds the data vector z[1..nvars] (weighted by
	 * z[rows] when rows is larger than nvars), pm 3 performs the elimination
	 * in place, after which the fitted coefficients are read from b.
	 *
	 * @param rows number of elements in the data vector.
	 * @param nvars number of variables.
	 * @param size number of elements of the packed matrix.
	 * @param pm operation to perform.
	 * @param z data vector, also used as work space.
	 * @param b the packed matrix.
	 *
	 * @return -1 if a zero pivot was met during elimination, else 0.
	 */
	private static int eliminate(int rows, int nvars, final int size,
		final int pm, final double z[], final double b[]) {
		int status = 0;
		if (pm == 1) {
			for (int k = 1; k <= size; ++k) {
				b[ k ] = 0;
			}
			return status;
		}

		if (pm == 2) {
			double weight = 1;
			// fitPlane always passes rows == nvars, so the weight stays 1.
			if (rows > nvars) {
				weight = z[ rows ];
			}
			int m = 0;
			for (int j = 1; j <= nvars; ++j) {
				// A zero entry skips its whole row of the triangle. m += j keeps the packed index
				// aligned.
				if (Math.abs(z[ j ]) > 0) {
					for (int k = 1; k <= j; ++k) {
						++m;
						if (Math.abs(z[ k ]) >= 0) {
							b[ m ] += z[ j ] * z[ k ] * weight;
						}
					}
				} else {
					m += j;
				}
			}
			return status;
		}

		if (pm == 3) {
			int ll = nvars - 1;
			for (int i = 1; i <= ll; ++i) {
				int m = size - ll;
				int m1 = m - 1;
				// A zero pivot is replaced by 1e-16 so the elimination still completes; the -1
				// status reports it.
				if (Math.abs(b[ size ]) == 0) {
					b[ size ] = 1e-16;
					System.err.println("\n\t\t!! Deling p\u00e5 NULL i rutine eleme3() !!");
					status = -1;
				}
				double temp = -1 / b[ size ];
				for (int j = 1; j <= ll; ++j) {
					z[ j ] = b[ m1 + j ];
				}
				for (int j = -ll; j <= -1; ++j) {
					int lj = Math.abs(j);
					m1 -= lj;
					double kj = z[ lj ] * temp;
					for (int k = -lj; k <= -1; ++k) {
						int lk = Math.abs(k);
						b[ m + lk ] = b[ m1 + lk ] + kj * z[ lk ];
					}
					b[ m ] = -kj;
					m -= lj;
				}
				b[ 1 ] = temp;
			}

			// Negates every entry except the last.
			int ii = size - 1;
			for (int k = 1; k <= ii; k++) {
				b[ k ] = -b[ k ];
			}
			return status;
		}

		return 0;
	}

	/**
	 * Fit a plane to the points by least squares and store the residual of
	 * each point. Fewer than three points give a zero plane, exactly three
	 * points give zero residuals.
	 *
	 * @param points items to fit plane to.
	 *
	 * @return a plane that fits best to the items.
	 */
	static PlaneFit fitPlane(Collection<BottomPoint> points) {
		int rows = ROWS;
		int nvars = COEFFICIENTS;

		int pm;
		int x1;
		double z[] = new double[ rows + 1 ];
		// Both arrays are indexed from 1, so b needs 11 slots for the 10 packed entries.
		double b[] = new double[ 2 * nvars + 2 + 1 ];

		double slopex;
		double slopey;
		double intercept;

		double minZ = 0.999999e7;
		double maxZ = -0.999999e7;
		double sumsqrs = 0;

		int size = WORK_SIZE;
		pm = 1;     // clear b
		eliminate(rows, nvars, size, pm, z, b);
		pm = 2;     // accumulate each point into b
		for (BottomPoint point : points) {
			x1 = 1;
			// Each point adds a row (-z, x, y, 1). After elimination the coefficients for x, y and
			// the constant are found in b[7], b[8] and b[9].
			z[x1] = -point.getZ();

			x1++;
			z[ x1 ] = point.getX();

			x1++;
			z[ x1 ] = point.getY();

			x1++;
			z[ x1 ] = 1;

			eliminate(rows, nvars, size, pm, z, b);
		}
		// Points were already accumulated into b, but fewer than three cannot define a plane, so
		// the zero plane is returned.
		if( points.size() < 3) {
			// no plane, return 0
			for (BottomPoint tmp : points) {
				tmp.setResidual(0);
			}
			return new PlaneFit(0, 0,0 );
		}

		pm = 3;      // elimination and solution
		int status = eliminate(rows, nvars, size, pm, z, b);


		// Even after a zero pivot, the coefficients are still read from b.
		if( status < 0 ) {
			System.err.println("Kan ikkje laga plan, punkta i cella er som foljer:");
			System.err.println("    z        x       y ");
			for (BottomPoint tmp: points) {
				System.err.println(tmp);
			}
		}
		slopex = b[ nvars + 2 + 1 ];
		slopey = b[ nvars + 2 + 2 ];
		intercept = b[ nvars + 2 + 3 ];

		// Three non-collinear points lie exactly on their plane, so their residuals are set to
		// zero.
		if (points.size() == 3) {
			for (BottomPoint point : points) {
				point.setResidual(0);
			}
			return new PlaneFit( slopex, slopey, intercept );
		}
		// Dividing by sqrt(1 + slopeX² + slopeY²) turns the vertical gap into the perpendicular
		// distance. With both slopes 0, v1 is 1. A residual is positive when the point lies below
		// the plane.
		double v1 = Math.sqrt(1 + slopex * slopex + slopey * slopey);
		double rres_v1 = 0;

		// distance of each point from the plane
		for (BottomPoint point : points) {
			rres_v1 = (slopex * point.getX() + slopey * point.getY() + intercept - point.getZ()) / v1;
			point.setResidual((float) rres_v1);
			if (rres_v1 < minZ) {
				minZ = rres_v1;
			}
			if (rres_v1 > maxZ) {
				maxZ = rres_v1;
			}
			sumsqrs += rres_v1 * rres_v1;
		}
		return new PlaneFit(slopex, slopey, intercept);
	}

	/**
	 * The depth value for a point on the plane.
	 *
	 * @param x value of x coordinate.
	 * @param y value of y coordinate.
	 * @return value of z coordinate on plane.
	 */
	float evaluate(float x, float y) {
		// The double result is narrowed to float.
		return (float) (slopeX * x + slopeY * y + intercept);
	}

	@Override
	public String toString() {
		return "z = " + slopeX + " * x + " + slopeY
			   + " * y + " + intercept;
	}
}
