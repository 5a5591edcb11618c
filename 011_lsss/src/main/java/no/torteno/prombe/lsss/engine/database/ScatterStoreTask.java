/*
 * Adapts ScatterStorage to the interpretation module's store task. Store and delete forward to the
 * storage's current-range operations, and neither a store nor a delete component is supplied.
 */
package no.torteno.prombe.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.modules.interpretation.StoreTask;
import no.torteno.prombe.lsss.LsssContext;

import org.jspecify.annotations.Nullable;

final class ScatterStoreTask extends StoreTask {

    private final ScatterStorage storage;

    ScatterStoreTask(LsssContext plugin, ScatterStorage storage) {
        super(plugin, "Prombe", "PROMBE ping range");
        this.storage = storage;
    }

    @Override
    public @Nullable JComponent getStoreComponent() {
        return null;
    }

    @Override
    public @Nullable JComponent getDeleteComponent() {
        return null;
    }

    @Override
    public boolean store() {
        return storage.storeCurrentRange();
    }

    @Override
    public void delete() {
        // This goes through ScatterStorage.storeRange, which runs the binding's query for the
        // current range and then refreshes the binding.
        storage.deleteCurrentRange();
    }
}
