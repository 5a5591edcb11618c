package no.torteno.lsss.modules.pojodata;

/**
 * A module whose shown values can be taken as plain data.
 */
public interface PojoDataContainer {

	PojoData getPojoData();
}
