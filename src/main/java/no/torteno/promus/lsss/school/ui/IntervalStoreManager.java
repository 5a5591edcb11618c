/*
 * Backs an interpretation panel for grown schools: it exposes the school store's schools as
 * interpretation containers to the shared table and category buttons, and drives the Store and
 * Delete buttons. Listeners registered in the constructor react to category, school list, ping
 * range, echogram state and database store changes by recomputing which controls are enabled. The
 * hover listener classes call applyHighlight and closestPingRange, and read lsss and
 * databaseStore, to preview what Store or Delete would affect in every GridLineOverlay module.
 * Region sa is an average over the schools' distribution statistics, optionally scaled by their
 * mean partition factor.
 */
package no.torteno.promus.lsss.school.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.ConditionalPingMask;
import no.torteno.korona.region.Interpretation;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.modules.interpretation.AcousticCategoryButtons;
import no.torteno.lsss.modules.interpretation.InterpretationManager;
import no.torteno.lsss.modules.interpretation.InterpretationModuleView;
import no.torteno.lsss.modules.interpretation.InterpretationTable;
import no.torteno.lsss.modules.interpretation.InterpretationTableModel;
import no.torteno.promus.lsss.overlays.GridLineOverlay;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.database.ScatterImportJob;
import no.torteno.promus.lsss.engine.database.RangeEntry;
import no.torteno.promus.lsss.engine.database.schoolstats.IntervalState;
import no.torteno.promus.lsss.engine.database.schoolstats.SchoolRangeProvider;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.SchoolChange;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionAverages;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

/**
 * Manages display of present state in the store interpretations.
 */
public final class IntervalStoreManager extends InterpretationManager {

    /**
     * Holds the table in its centre and the category buttons at the south edge; the Store and
     * Delete buttons are placed separately by createButtonPanel.
     */
    private final JPanel panel = new JPanel(new BorderLayout());
    private final InterpretationTableModel tableModel;
    private final InterpretationTable table;
    private final AcousticCategoryButtons categoryButtons;
    private final EngineContext engine;
    /**
     * Package-visible so StoreButtonHoverListener can reach the module manager.
     */
    final LSSS lsss;
    private final GrowthContext schoolStore;
    private static final Color backgroundColor = InterpretationModuleView.BACKGROUND_COLOR;
    private static final Insets buttonMargin = new Insets(0, 0, 0, 0);
    private static final String STORE_TOOLTIP
            = "Store the MS70 ping ranges corresponding to what is shown in echogram to database";
    private final JButton storeButton = new JButton("Store");
    private final JButton deleteButton = new JButton("Delete");
    /**
     * Package-visible so DeleteButtonHoverListener can look up the current range entry.
     */
    final ScatterImportJob databaseStore;
    /**
     * Notified from interpretationChanged; separate from the change managers this class listens
     * to.
     */
    private final ChangeManager changeManager = new ChangeManager();

    IntervalStoreManager(EngineContext engine) {
        this.engine = engine;
        this.lsss = engine.getLsss();
        GeometrySettings es = engine.getEchogramState();
        this.databaseStore = engine.getDatabaseLoader();
        this.schoolStore = engine.getSchoolStore();
        this.categoryButtons = new AcousticCategoryButtons(
            this.lsss,
            this
        );
        // A change of category selection may assign a rest species to schools that have no
        // category yet.
        this.categoryButtons.getChangeManager().addListener(this::applyRestSpecies);
        schoolStore.getSchoolsChangeManager().addListener(this::resetSelection);
        schoolStore.getSchoolChanges().addListener((SchoolChange event) -> {
            // Only events reporting status 100 or 0 reset the selection; any other status leaves
            // it as is.
            if (event.updateStatus() == 100 || event.updateStatus() == 0) {
                resetSelection();
            }
        });

        // Table values are shown as SV, with this manager supplying the interpretation containers.
        tableModel = new InterpretationTableModel(
            this.lsss,
            this,
            categoryButtons,
            InterpretationTableModel.ValueType.SV
        );
        JPanel subpanel = new JPanel(new BorderLayout());
        table = new InterpretationTable(tableModel);
        JScrollPane scrollpane = new JScrollPane(table);
        scrollpane.setPreferredSize(new Dimension(200, 70));
        subpanel.add(scrollpane);
        panel.add(subpanel);
        panel.add(categoryButtons.getComponent(), BorderLayout.SOUTH);

        // Category changes also recompute whether the table and buttons may be edited.
        categoryButtons.getChangeManager().addListener(this::updateEditable);
        // One listener instance is reused for both ping range changes and echogram state changes.
        Listener storeUpdater = this::updateButtons;
        lsss.getInterpretationSettings().getPingRangeChangeManager()
            .addListener(storeUpdater);
        // A change in the database store can put schools into or out of the database, so
        // editability is recomputed as well as the buttons.
        databaseStore.getDataStore().getChangeManager().addListener(
            () -> {
                this.updateButtons();
                this.updateEditable();
            });
        es.getChangeManager().addListener(storeUpdater);

        storeButton.setToolTipText(STORE_TOOLTIP);
        storeButton.addMouseListener(new StoreButtonHoverListener(this));
        storeButton.addActionListener(e -> {
            // The Store hover highlight is cleared before the store work starts, since the mouse
            // exit may come later.
            applyHighlight(null, null);
            databaseStore.hasWork();
        });
        deleteButton.addMouseListener(new DeleteButtonHoverListener(this));
        // Delete removes whatever range entry the database store holds as current, the same entry
        // the hover listener highlights.
        deleteButton.addActionListener(e -> databaseStore.removeCurrentRange());
    }

    /**
     * Assigns a rest species only when exactly one category button is selected: each school whose
     * interpretation has no acoustic category ids gets that category; with zero or several buttons
     * selected, nothing changes.
     */
    private void applyRestSpecies() {
        for (School s : schoolStore.getSchools()) {
            int selectCount = 0;
            List<AcousticCategory> selected = new ArrayList<>();
            Map<AcousticCategory, JToggleButton> buttons = categoryButtons.getMap();
            for (Map.Entry<AcousticCategory, JToggleButton> e : buttons.entrySet()) {
                JToggleButton b = e.getValue();
                if (b.isSelected()) {
                    selectCount++;
                    selected.add(e.getKey());
                }
            }
            if (selectCount == 1) {
                Interpretation ri = s.getInterpretation();
                if (ri.getAcousticCategoryIds().isEmpty()) {
                    // selected holds exactly one entry here, so getFirst is the single chosen
                    // category.
                    ri.addRestSpecies(selected.getFirst().getCompId().getAcousticCategory());
                }
            }
        }
    }

    /**
     * Hands the range and candidate to every GridLineOverlay module; callers pass null for both on
     * mouse exit and when Store is clicked.
     */
    final void applyHighlight(@Nullable final SchoolRangeProvider range,
        @Nullable final RangeEntry candidate) {
        lsss.getModuleManager().getModules(GridLineOverlay.class).forEach(l -> l
            .setSelection(range, candidate));
    }

    /**
     * Converts the LSSS interpretation ping range into the closest range in the echogram's ping
     * mapping; button states and both hover previews use this converted range.
     */
    final PingRange closestPingRange() {
        return engine.getEchogramState().getPingMapping().lsssToClosestOther(
            lsss.getInterpretationSettings().getPingRange());
    }

    /**
     * Creates a sub-panel for the store and delete buttons, styled with its
     * own background color.
     *
     * @return panel with buttons
     */
    JComponent createButtonPanel() {
        storeButton.setMargin(buttonMargin);
        storeButton.setBackground(backgroundColor);
        // Both buttons start disabled and stay so until updateButtons enables them.
        storeButton.setEnabled(false);
        deleteButton.setMargin(buttonMargin);
        deleteButton.setBackground(backgroundColor);
        deleteButton.setEnabled(false);
        JPanel subPanel = new JPanel(new FlowLayout(
            FlowLayout.LEFT, 2, 1));
        subPanel.setBackground(backgroundColor);
        subPanel.add(storeButton);
        subPanel.add(deleteButton);
        return subPanel;
    }

    public JComponent getComponent() {
        return panel;
    }

    /**
     * Clears the category buttons, reselects table rows and then recomputes editability, which in
     * turn refreshes the Store and Delete buttons.
     */
    public void resetSelection() {
        categoryButtons.clearSelection();
        tableModel.reselectRows();
        updateEditable();
    }

    /**
     * Editing is allowed only when at least one school exists and none is in the database or
     * locked; for example two schools with one locked disable both the table and the category
     * buttons.
     */
    private void updateEditable() {
        final Collection<School> nn = schoolStore.getSchools();
        boolean enabled = !nn.isEmpty();
        for (School n : nn) {
            if (n.isInDatabase() || n.isLocked()) {
                enabled = false;
            }
        }
        table.setEnabled(enabled);
        categoryButtons.setEnabled(enabled);
        // Buttons are refreshed on every editability change, so callers of updateEditable need not
        // call updateButtons themselves.
        updateButtons();
    }

    /**
     * Store is enabled only when a survey is configured and the interval states of the closest
     * ping range include UNSTORED_INTERVALS; Delete is enabled whenever the database store has a
     * non-empty current range entry.
     */
    private void updateButtons() {
        final boolean surveyIsSet = lsss.getConfigurationManager().getSurveyConf()
            .getSurvey() != null;
        PingRange range = closestPingRange();
        SchoolRangeProvider irp
                = new SchoolRangeProvider(lsss, range);
        Set<IntervalState> states = irp.getIntervalStates();
        boolean storeEnabled = surveyIsSet && states.contains(IntervalState.UNSTORED_INTERVALS);
        if (!storeEnabled) {
            // A missing survey is reported alone, without checking interval states.
            if (!surveyIsSet) {
                storeButton.setToolTipText("Cannot store. No survey selected.");
            } else {
                // Each matching state appends its own reason; for example INTERVALS_STORED plus
                // INTERVALS_EXCLUDED gives the prefix followed by both the stored and the excluded
                // sentences.
                StringBuilder tt = new StringBuilder();
                tt.append("Cannot store. ");
                if (states.contains(IntervalState.NO_COMPLETE_INTERVALS)) {
                    tt.append("No complete storable intervals in view. ");
                }
                if (states.contains(IntervalState.INTERVALS_STORED)) {
                    tt.append("The intervals in view are already stored. ");
                }
                if (states.contains(IntervalState.INTERVALS_EXCLUDED)) {
                    tt.append("The intervals in view are excluded from storing. ");
                }
                storeButton.setToolTipText(tt.toString());
            }
        } else {
            storeButton.setToolTipText(STORE_TOOLTIP);
        }
        storeButton.setEnabled(storeEnabled);
        // A null background makes the button take its parent's background instead of the store
        // colour.
        storeButton.setBackground(storeEnabled ?
            InterpretationModuleView.STORE_BUTTON_COLOR : null);
        boolean deleteEnabled = !databaseStore.getCurrentRangeEntry().isEmpty();
        deleteButton.setEnabled(deleteEnabled);
        deleteButton.setBackground(deleteEnabled ?
            InterpretationModuleView.DELETE_BUTTON_COLOR : null);
    }

    /**
     * Mean partition factor of the given schools; an empty set yields 1 so multiplying by it
     * leaves a value unchanged. For example factors 0.5 and 1.5 give 1.0.
     */
    private static float averageValue(Set<School> interpretations) {
        if (interpretations.isEmpty()) {
            return 1f;
        }
        float sum = 0f;
        for (School interpretation : interpretations) {
            sum += interpretation.getPartitionFactor();
        }
        return sum / interpretations.size();
    }

    public ChangeManager getChangeManager() {
        return changeManager;
    }

    @Override
    public void interpretationChanged() {
        // Forwards interpretation changes from the shared table components to this manager's own
        // listeners.
        changeManager.notifyListeners();
    }

    @Override
    public Collection<? extends InterpretationContainer> getInterpretationContainers() {
        return schoolStore.getSchools();
    }

    @Override
    public int getTransducerCount() {
        // Transducer count comes from the echogram's data file set, not from the LSSS data.
        return getDataFileSet2().getTransducerCount();
    }

    @Override
    public int getChannel() {
        // Always reports channel 1.
        return 1;
    }

    private DataFileSet getDataFileSet2() {
        return engine.getEchogramState().getDataFileSet();
    }

    /**
     * Averages the avgSv of each school's DistributionAverages, returning 0 when there are no
     * schools; with showTransducerPartition the mean is multiplied by the mean partition factor.
     * For example avgSv values 2 and 4 give 3, and with factors averaging 0.5 the result is 1.5.
     */
    @Override
    public float getRegionSa(boolean showTransducerPartition) {
        double sa = 0d;
        int total = 0;
        Set<School> nn = schoolStore.getSchools();
        for (School i : nn) {
            sa += i.getDataSet().getFirst(
                DistributionAverages.class).getAvgSv();
            total++;
        }
        float result = (total == 0) ? 0f : ((float) (sa / total));
        if (showTransducerPartition) {
            result *= averageValue(nn);
        }
        return result;
    }

    @Override
    public float getRegionSa(ConditionalPingMask condition,
        int channel, boolean showTransducerPartition) {
        // Returns 0 for any condition, channel and partition flag.
        return 0.0f;
    }

}
