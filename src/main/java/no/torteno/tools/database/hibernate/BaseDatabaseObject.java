package no.torteno.tools.database.hibernate;

/**
 * An entity stored in a database table.
 */
public interface BaseDatabaseObject {
}
