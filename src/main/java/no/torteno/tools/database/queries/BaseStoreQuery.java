/*
 * Holds an unmodifiable copy of a batch of database objects for subclass queries to act on.
 */
package no.torteno.tools.database.queries;

import java.util.Collection;
import java.util.List;

import no.torteno.tools.database.hibernate.BaseDatabaseObject;

public abstract class BaseStoreQuery implements DatabaseQuery {

    protected final List<BaseDatabaseObject> objects;

    BaseStoreQuery(final Collection<? extends BaseDatabaseObject> objects) {
        // List.copyOf throws on null elements and is unaffected by later changes to the caller's
        // collection.
        this.objects = List.copyOf(objects);
    }

}
