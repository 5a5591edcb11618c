package no.torteno.lsss.modules;

/**
 * Whether a module is enabled when LSSS starts without saved module settings.
 */
public enum OnStartup {
	ENABLED, DISABLED
}
