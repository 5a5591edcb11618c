/*
 * Keeps two views of the database for the visible pings: the stored ping ranges and the scatter
 * index of that selection. Each setter either reloads its view through the controller or resets it
 * to empty. It then notifies the ChangeManager listeners, so they always read the new value.
 */
package no.torteno.prombe.lsss.engine.database;

import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.prombe.lsss.engine.database.grid.InterpretationQuery;
import no.torteno.tools.listening.ChangeManager;

/**
 * Holds the stored ping ranges and the stored scatter index of the selected
 * pings, and notifies listeners when they change.
 *
 */
public final class ScatterDataModel {

    private final LSSS lsss;
    private final ScatterController controller;
    /**
     * Empty until setPingRangesLoaded(true) runs a query.
     */
    private List<PingRange> pingRanges = List.of();
    private ScatterIndex selection = new ScatterIndex();
    private final ChangeManager changes = new ChangeManager();

    ScatterDataModel(LSSS lsss, ScatterController controller) {
        this.lsss = lsss;
        this.controller = controller;
    }

    public List<PingRange> getPingRanges() {
        return pingRanges;
    }

    public ScatterIndex getSelection() {
        return selection;
    }

    public ChangeManager getChanges() {
        return changes;
    }

    /**
     * Each true call queries the database again for the visible range; false clears the list
     * without any query.
     */
    public void setPingRangesLoaded(boolean loaded) {
        if (loaded) {
            pingRanges = new InterpretationQuery(
                    lsss, controller.selectedPingRange()).getRanges();
        } else {
            pingRanges = List.of();
        }
        changes.notifyListeners();
    }

    /**
     * Rebuilds the selection from the store's index of the visible range; false replaces it with
     * an empty index.
     */
    public void setSelectionLoaded(boolean loaded) {
        if (loaded) {
            selection = controller.selectionFor(
                    controller.selectedPingRange());
        } else {
            selection = new ScatterIndex();
        }
        changes.notifyListeners();
    }
}
