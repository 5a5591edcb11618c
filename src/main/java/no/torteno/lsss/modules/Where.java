package no.torteno.lsss.modules;

/**
 * The area of the LSSS window where a view module is shown.
 */
public enum Where {
	/** In a window of its own. */
	UNSPECIFIED,
	/** In the tabs below the echogram area. */
	BOTTOM,
	/** Stacked with the echogram. */
	BELOW_ECHOGRAM,
	/** In the tabs right of the echogram area. */
	RIGHT
}
