/*
 * Connects the interpretation module's store and delete actions to ScatterController, which
 * registers this task. Both actions work on the currently visible ping range.
 */
package no.torteno.prombe.lsss.engine.database;

import javax.swing.JComponent;

import no.torteno.lsss.modules.interpretation.StoreTask;
import no.torteno.prombe.lsss.PrombePlugin;

import org.jspecify.annotations.Nullable;

/**
 * Store task for selected ping ranges.
 *
 */
final class ScatterStoreTask extends StoreTask {

    private final ScatterController controller;

    ScatterStoreTask(PrombePlugin host, ScatterController controller) {
        super(host, "PROMBE", "PROMBE ping range");
        this.controller = controller;
    }

    /**
     * No extra component is supplied for storing or deleting, so both getters return null.
     */
    @Nullable
    @Override
    public JComponent getStoreComponent() {
        return null;
    }

    @Nullable
    @Override
    public JComponent getDeleteComponent() {
        return null;
    }

    @Override
    public boolean store() {
        return controller.storeSelected();
    }

    @Override
    public void delete() {
        controller.deleteSelected();
    }
}
