package no.torteno.app.view;

import java.awt.Component;

import javax.swing.JMenu;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.BeamMode;
import no.torteno.beam.preprocessing.BeamPreprocessorManager;
import no.torteno.beam.preprocessing.BeamPreprocessor;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.icons.MiscIcons;

/**
 * Builders for preprocessing-chain menus and parameter dialogs.
 *
 * <p>
 * These helpers expose the preprocessing chain of a map model and reload the current selection when the chain
 * changes.
 */
public final class PreprocessingMenus {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private PreprocessingMenus() {}

    /**
     * Creates a menu that lists preprocessing steps for one channel.
     *
     * @param title menu label
     * @param mnemonic menu mnemonic key
     * @param model model whose preprocessing chain is shown
     * @param channel channel whose preprocessing chain is shown
     * @param parent parent component for the parameter dialog
     * @return menu containing preprocessing actions
     */
    public static JMenu createMenuItem(final String title, final int mnemonic, final MapViewModel model, final BeamMode channel, final Component parent) {
        final var menu = new JMenu(title);
        menu.setMnemonic(mnemonic);
        // The items are built inside the callback, so they read the chain and its current step
        // when the callback runs, not when the menu is created.
        GuiUtils.autoCreateContentMenu(menu, () -> {
            final BeamPreprocessorManager chain = model.getLayers().cacheFor(channel);
            for (final BeamPreprocessor step : chain.getPreprocessors()) {
                // The step that is current is ticked. Steps are compared by identity.
                MiscIcons.check(step == chain.getCurrent())
                        .on(menu.add(step.getName().displayName()))
                        .addActionListener(l -> {
                            // Update the ping preprocessing step that will be active:
                            chain.setCurrent(step);
                            // The selection is reloaded so that the newly chosen step is applied
                            // to it.
                            model.reloadSelection();
                        });
            }

            menu.addSeparator();

            MiscIcons.SETTINGS
                    .on(menu.add("Edit preprocessing parameters..."))
                    .addActionListener(l -> {
                        // The chain is changed only when show() returns true. Otherwise nothing is
                        // refreshed or reloaded.
                        if (new ConfigurableGUIDialog(parent, "Preprocessing parameters", chain)
                                .setGUI(new ConfigurableGUI().createComponent(chain.getPreprocessors()))
                                .show()) {
                            // The chain is refreshed before the reload, so the reload sees the
                            // edited parameters.
                            chain.refresh();

                            model.reloadSelection();
                        }
                    });
        });

        return menu;
    }

    /**
     * Shows the cache configuration dialog for a map model.
     *
     * @param model model whose cache parameters are edited
     * @param parent parent component for the dialog
     */
    public static void editTransducer(final MapViewModel model, final Component parent) {
        final ProfosTransducerParameters config = model.getCache();
        final ParameterEditor editor = new ParameterEditor(config.getParameters());
        // Edits are committed through the OK hook. The result of show() is not used here, and no
        // selection reload follows.
        new ConfigurableGUIDialog(parent, ProfosTransducerParameters.NAME.displayName(), config)
                .setCloseOnOk(editor::commitEdits)
                .setGUI(editor.getEditorComponent())
                .show();
    }
}
