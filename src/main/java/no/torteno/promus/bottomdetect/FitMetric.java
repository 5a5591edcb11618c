package no.torteno.promus.bottomdetect;

/**
 * Selects which per-point value a fit is judged by: getZ, or the residual stored by
 * PlaneFit.fitPlane.
 */
enum FitMetric {
	/**
	 * The z coordinate of each point.
	 */
	DEPTH,

	/**
	 * The residual from the fitted plane for each point.
	 */
	RESIDUAL
}
