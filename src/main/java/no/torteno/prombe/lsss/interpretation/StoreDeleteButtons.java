/*
 * Holds the Store and Delete buttons that act on the database table's selected ping range,
 * together with the panel that lays them out. Both buttons start disabled. refreshButtonState
 * enables and colours each one from the current survey and database state. The hover listeners
 * read the package-visible button fields to decide whether to set the model's loaded flags.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.modules.interpretation.InterpretationModuleView;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.database.grid.InterpretationQuery;

final class StoreDeleteButtons {
    private final PrombeEngine engine;
    private final JPanel panel;
    final JButton store;
    final JButton delete;

    StoreDeleteButtons(PrombeEngine engine) {
        this.engine = engine;
        this.panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));

        this.store = new JButton("Store");
        // A single zero-margin Insets instance is shared by both buttons to keep them compact.
        final Insets margins = new Insets(0, 0, 0, 0);
        this.store.setMargin(margins);
        this.store.setEnabled(false);
        this.store.addActionListener(_ -> {
            engine.getDatabaseTable().storeSelected();
            // Clears the flag that the hover listener set, because clicking does not move the
            // pointer off the button and so fires no exit event.
            engine.getDatabaseTable().getModel().setPingRangesLoaded(false);
        });
        this.store.addMouseListener(new StoreButtonHoverListener(this, engine));

        this.delete = new JButton("Delete");
        this.delete.setMargin(margins);
        this.delete.setEnabled(false);
        this.delete.addActionListener(_ -> {
            engine.getDatabaseTable().deleteSelected();
            // Clears the flag that the delete hover listener set, for the same reason as after a
            // store.
            engine.getDatabaseTable().getModel().setSelectionLoaded(false);
        });
        this.delete.addMouseListener(new DeleteButtonHoverListener(this, engine));

        panel.setBackground(InterpretationModuleView.BACKGROUND_COLOR);
        panel.add(store);
        panel.add(delete);
    }

    JComponent getPanel() {
        return panel;
    }

    void refreshButtonState() {
        // Store needs an open survey and at least one interpretation range inside the selected
        // ping range. Delete needs only a non-empty database selection for that range, with no
        // survey check.
        final boolean isSurveyOpen = engine.getLsss().getConfigurationManager().getSurveyConf().getSurvey() != null;
        final InterpretationQuery interpretations = new InterpretationQuery(engine.getLsss(), engine.getDatabaseTable().selectedPingRange());
        final boolean canStore = isSurveyOpen && !interpretations.getRanges().isEmpty();
        store.setEnabled(canStore);
        // A null background falls back to the look-and-feel default while the button is disabled.
        store.setBackground(canStore ? InterpretationModuleView.STORE_BUTTON_COLOR : null);
        final boolean canDelete = !engine.getDatabaseTable().selectionFor(engine.getDatabaseTable().selectedPingRange()).isEmpty();
        delete.setEnabled(canDelete);
        delete.setBackground(canDelete ? InterpretationModuleView.DELETE_BUTTON_COLOR : null);
    }
}
