/*
 * Builds the interpretation panel. The left side holds a summary of the single selected school
 * with store and delete buttons. The right side holds an acoustic category table above a sortable
 * table of all schools. The engine's selection handler is shared by the adapter, the summary model
 * and the schools table, so selecting rows in the schools table changes what the other parts show.
 * The module calls the refresh methods on engine events, and a popup menu on the schools table
 * offers delete, merge, navigation, column choice and a visualizer.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;

import no.torteno.korona.region.Interpretation;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.interpretation.AcousticCategoryButtons;
import no.torteno.lsss.modules.interpretation.InterpretationModuleView;
import no.torteno.lsss.modules.interpretation.InterpretationTable;
import no.torteno.lsss.modules.interpretation.InterpretationTableModel;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.gui.SchoolItemContainer;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;
import no.torteno.tools.parameter.gui.ParameterEditor;
import no.torteno.tools.swing.PopupMenuMouseListener;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.table.TableUtils;

final class InterpretationView extends BaseViewModule.BaseView {
    private final PrombeEngine engine;
    private final InterpretationManagerAdapter managerAdapter;
    private final AcousticCategoryButtons categoryButtons;
    private final InterpretationTableModel tableModel;
    private final JSplitPane splitPane;
    private final SummaryTableModel summaryModel;
    private final DataTableController tableController;
    private final StoreDeleteButtons buttons;

    InterpretationView(InterpretationModule2 module) {
        super(module);
        this.engine = module.getEngine();
        this.managerAdapter = new InterpretationManagerAdapter(engine.getSelectionHandler());
        this.categoryButtons = new AcousticCategoryButtons(module.getLSSS(), managerAdapter);
        // Every change of the category buttons runs syncSelectedCategory against the current
        // school selection.
        categoryButtons.getChangeManager().addListener(this::syncSelectedCategory);
        // The category table gets its containers and values through the adapter, so it reflects
        // the selected schools and shows values of the Sv type.
        this.tableModel = new InterpretationTableModel(module.getLSSS(), managerAdapter, categoryButtons, InterpretationTableModel.ValueType.SV);
        InterpretationTable dataTable = new InterpretationTable(tableModel);
        JPanel categoryPanel = new JPanel(new BorderLayout());
        categoryPanel.add(new JScrollPane(dataTable));
        categoryPanel.add(categoryButtons.getComponent(), BorderLayout.SOUTH);

        // The schools table lists every school from the transducer registry, while its row
        // selection is tied to the selection handler.
        this.tableController = new DataTableController(new FeatureTableModel(engine.getTransducerRegistry()), engine.getSelectionHandler());
        JScrollPane schoolsPane = new JScrollPane(tableController.getTable());
        // One popup listener is shared by the table body, its header and the empty viewport area,
        // so the menu opens over any of them. Because the menu comes from a factory, it is rebuilt
        // on each opening and its enabled states match the selection at that moment.
        PopupMenuMouseListener mouseListener = new PopupMenuMouseListener(_ -> createContextMenu());
        tableController.getTable().addMouseListener(mouseListener);
        tableController.getTable().getTableHeader().addMouseListener(mouseListener);
        schoolsPane.addMouseListener(mouseListener);

        JSplitPane south = new JSplitPane(JSplitPane.VERTICAL_SPLIT, categoryPanel, schoolsPane);
        south.setBackground(InterpretationModuleView.BACKGROUND_COLOR);
        south.setResizeWeight(0);
        // A resize weight of 0 gives all extra height to the schools table, while the category
        // table starts 100 pixels high.
        south.setDividerLocation(100);

        this.summaryModel = new SummaryTableModel(engine.getSelectionHandler());
        this.buttons = new StoreDeleteButtons(engine);
        JPanel westPanel = new JPanel(new BorderLayout());
        westPanel.add(new JScrollPane(createSummaryTable(summaryModel)));
        westPanel.add(buttons.getPanel(), BorderLayout.SOUTH);

        this.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, westPanel, south);
        splitPane.setResizeWeight(0);
        // As with the vertical split, extra width goes to the right side, and the summary side
        // starts 220 pixels wide.
        splitPane.setDividerLocation(220);
        splitPane.setMinimumSize(new Dimension(450, 220));
        // Together with the minimum size, this caps the panel at 450 pixels wide while letting it
        // grow in height without limit.
        splitPane.setMaximumSize(new Dimension(450, Integer.MAX_VALUE));

        // The first refresh runs here so the panel starts in step with the engine before any event
        // arrives.
        refreshAll();
    }

    // With exactly one category selected, assigns it to selected schools that have no category yet.
    private void syncSelectedCategory() {
        // Collects the categories whose toggle is selected, in the iteration order of the button
        // map.
        List<AcousticCategory> selected = categoryButtons.getMap().entrySet().stream()
                .filter(entry -> entry.getValue().isSelected())
                .map(Map.Entry::getKey)
                .toList();
        if (selected.size() != 1) {
            return;
        }
        final int categoryId = selected.getFirst().getCompId().getAcousticCategory();
        for (School school : engine.getSelectionHandler().getSelected()) {
            Interpretation interpretation = school.getInterpretation();
            // Schools that already carry a category are left untouched, so picking a category does
            // not add to an earlier interpretation.
            if (interpretation.getAcousticCategoryIds().isEmpty()) {
                interpretation.addRestSpecies(categoryId);
            }
        }
    }

    private JPopupMenu createContextMenu() {
        JPopupMenu menu = new JPopupMenu();
        // The selection is read once when the menu is built, and the enabled states below reflect
        // that moment.
        final Set<School> selectedSchools = engine.getSelectionHandler().getSelected();
        JMenuItem deleteSchools = MiscIcons.DELETE.on(menu.add("Delete selected schools"));
        deleteSchools.setEnabled(!selectedSchools.isEmpty());
        deleteSchools.addActionListener(_ -> engine.getTransducerRegistry().removeSchools(selectedSchools));

        JMenuItem mergeSelectedItem = menu.add("Merge selected schools");
        // Merging needs at least two schools, so a single selection leaves this item disabled.
        mergeSelectedItem.setEnabled(selectedSchools.size() > 1);
        mergeSelectedItem.addActionListener(_ -> engine.getTransducerRegistry().mergeSchools(selectedSchools));

        JMenuItem goToFirstPing = menu.add("Go to first ping in selected schools");
        goToFirstPing.setEnabled(!selectedSchools.isEmpty());
        // Jumps to the earliest begin ping among the selected schools. With no schools selected,
        // min yields an empty Optional and nothing happens.
        goToFirstPing.addActionListener(_ -> selectedSchools.stream()
                .map(school -> school.getPingRange().begin())
                .min(Comparator.naturalOrder())
                .ifPresent(engine.getIndexTracker()::setCurrentPingIndex));

        menu.addSeparator();
        menu.add("Select columns...").addActionListener(_ -> {
            // Maps every column to whether it is currently shown: all start false, and the model's
            // current columns are then marked true.
            final Map<FeatureColumn, Boolean> selectedModes = Stream.of(FeatureColumn.values()).collect(Collectors.toMap(Function.identity(), _ -> false));
            tableController.getModel().getColumns().forEach(mode -> selectedModes.put(mode, true));
            List<BooleanParameter> parameters = Stream.of(FeatureColumn.values())
                    .map(mode -> {
                        // One checkbox parameter per column, labelled with the feature name and
                        // initialised from the map.
                        final BooleanParameter parameter = new BooleanParameter(new Name(mode.feature.name, ""), selectedModes.get(mode), mode.feature.name);
                        // Each toggle updates the map and immediately resets the model's columns
                        // in enum order, not in click order. For example, unticking VOLUME from
                        // the default set leaves TIME and AVG_SV, and then ticking HEIGHT gives
                        // TIME, AVG_SV and HEIGHT.
                        parameter.subscribe(value -> {
                            selectedModes.put(mode, value);
                            List<FeatureColumn> columns = Stream.of(FeatureColumn.values()).filter(selectedModes::get).toList();
                            tableController.getModel().setColumns(columns);
                        });
                        return parameter;
                    })
                    .toList();
            ParameterEditor editor = new ParameterEditor(parameters);
            // The dialog is anchored on the schools table, and pressing OK commits the editor's
            // pending edits before it closes.
            new ConfigurableGUIDialog(tableController.getTable(), "Select columns", new ParameterCollection(parameters))
                    .setCloseOnOk(editor::commitEdits)
                    .setGUI(editor.getEditorComponent())
                    .show();
        });

        menu.addSeparator();
        MiscIcons.SCATTER_PLOT.on(menu.add("Visualizer dialog..."))
                .addActionListener(_ -> new SchoolItemContainer(engine, getComponent()));

        return menu;
    }

    private static JTable createSummaryTable(SummaryTableModel summaryModel) {
        final JTable table = new JTable(summaryModel);
        // Only the value column is right-aligned; the label column keeps the default label
        // renderer, which can display the HTML row labels.
        table.getColumnModel().getColumn(1).setCellRenderer(TableUtils.defaultTableCellRenderer(SwingConstants.RIGHT));
        return table;
    }

    @Override
    public JComponent getComponent() {
        return splitPane;
    }

    void refreshRows() {
        TableUtils.updateAllRows(tableController.getModel());
    }

    void reloadItems() {
        tableController.getModel().reloadItems();
    }

    /**
     * Clears any category choice and enables the category buttons only while at least one school
     * is selected. It then refreshes the category table, repaints the summary for the new
     * selection and mirrors the selection onto the schools table.
     */
    void refreshState() {
        categoryButtons.clearSelection();
        categoryButtons.setEnabled(!managerAdapter.getInterpretationContainers().isEmpty());
        tableModel.reselectRows();
        TableUtils.updateAllRows(summaryModel);
        tableController.restoreSelection();
    }

    void refreshButtons() {
        buttons.refreshButtonState();
    }

    /**
     * Runs every partial refresh; it is called when the view is built and when the module is
     * enabled.
     */
    void refreshAll() {
        refreshState();
        reloadItems();
        refreshRows();
        refreshButtons();
    }
}
