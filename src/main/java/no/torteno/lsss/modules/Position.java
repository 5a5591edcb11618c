package no.torteno.lsss.modules;

/**
 * Where a registered module goes relative to the module it names.
 */
public enum Position {
	BEFORE, AFTER
}
