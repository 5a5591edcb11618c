/*
 * An interpretation panel for the selected schools, with a category table, category buttons, and
 * Store and Delete buttons bound to the scatter store. Listeners on school selection, growth
 * events, the interpretation ping range, the storage footprint and the data source range rerun
 * updateEnabledState or updateStoreButtons. Those two methods decide what may be edited and which
 * buttons are enabled and highlighted. Store clears the overlays and then stores; Delete deletes.
 * Hover listeners on both buttons drive the overlay modules through notifyModules, and Sa values
 * are averaged over the selected schools.
 */
package no.torteno.promus.lsss.school.gui;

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
import no.torteno.lsss.modules.interpretation.InterpretationTableModel.ValueType;
import no.torteno.promus.lsss.engine.AnalysisContext;
import no.torteno.promus.lsss.engine.database.ScatterStore;
import no.torteno.promus.lsss.engine.database.StoredArea;
import no.torteno.promus.lsss.engine.database.footprint.StorageState;
import no.torteno.promus.lsss.engine.database.footprint.SurveyIndexer;
import no.torteno.promus.lsss.engine.ping.PingDataSource;
import no.torteno.promus.lsss.gui.echogram.StorageOverlayModule;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.model.school.properties.acoustic.SchoolAcousticProperties;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.range.Range;

import org.jspecify.annotations.Nullable;

public final class StorageModule extends InterpretationManager {
    private final InterpretationTableModel tableModel;
    private final AcousticCategoryButtons categoryButtons;
    private final AnalysisContext engine;
    final LSSS lsss;
    private final GrowthContext session;
    /**
     * Shared with ShadedButton, which paints disabled buttons and highlight stripes in this
     * colour.
     */
    static final Color backgroundColor = InterpretationModuleView.BACKGROUND_COLOR;
    private static final Insets noMargin = new Insets(0, 0, 0, 0);
    private static final String STORE_TOOLTIP =
            "Store the MS70 ping ranges corresponding to what is shown in echogram to database";    
    private final JPanel mainPanel = new JPanel(new BorderLayout());
    private final ShadedButton storeButton = new ShadedButton("Store",
            InterpretationModuleView.STORE_BUTTON_COLOR);
    private final ShadedButton deleteButton = new ShadedButton("Delete",
            InterpretationModuleView.DELETE_BUTTON_COLOR);
    private final InterpretationTable table;
    final ScatterStore databaseSession;
     /**
      * Fired by interpretationChanged; getChangeManager exposes it to subscribers.
      */
     private final ChangeManager changeManager = new ChangeManager();
    StorageModule(AnalysisContext engine) {
        this.engine = engine;
        this.lsss = engine.getLSSS();
        PingDataSource pingDataSource = engine.getPingDataSource();
        databaseSession = engine.getScatterStore();
        session = engine.getSchoolCollection();
        
        JPanel p;

        categoryButtons = new AcousticCategoryButtons(lsss, this);
        // Toggling a category may set it as the rest species on selected schools, as done in
        // assignRestSpecies.
        categoryButtons.getChangeManager().addListener(this::assignRestSpecies);
        session.getSelectionChangeManager().addListener((Listener) this::refreshSelection);
        // Only progress values of exactly 0 or 100 trigger a refresh, so intermediate progress
        // events leave the category selection alone.
        session.getEventManager().addListener(ev -> {
            if (ev.getProgress() == 100 || ev.getProgress() == 0)
                refreshSelection();
        });
        
        tableModel = new InterpretationTableModel(lsss, this,
                categoryButtons, ValueType.SV);
        p = new JPanel(new BorderLayout());
        table = new InterpretationTable(tableModel);
        JScrollPane jsp = new JScrollPane(table);
        jsp.setPreferredSize(new Dimension(200, 70));
        p.add(jsp);

        mainPanel.add(p);
        mainPanel.add(categoryButtons.getComponent(), BorderLayout.SOUTH);
        
        categoryButtons.getChangeManager().addListener(this::updateEnabledState);
        
        // One listener instance serves both ping range changes and data source range changes.
        Listener buttonUpdater = this::updateStoreButtons;
        lsss.getInterpretationSettings().getPingRangeChangeManager().addListener(buttonUpdater);
        // A footprint change affects both what may be stored and whether selected schools count as
        // stored, so both updates run.
        databaseSession.getFootprint().getChangeManager().addListener(() ->{
            updateStoreButtons();
            updateEnabledState();
        });
        pingDataSource.getRangeChangeManager().addListener(buttonUpdater);
        
        storeButton.setToolTipText(STORE_TOOLTIP);

        storeButton.addMouseListener(new StoreButtonListener(this));
        // Overlays are cleared before storing, so no hover preview stays on screen.
        storeButton.addActionListener(e -> {
            notifyModules(null, null);
            databaseSession.store();
        });
        deleteButton.addMouseListener(new DeleteButtonListener(this));
        deleteButton.addActionListener(e -> databaseSession.delete());
    }

    /**
     * For each selected school whose interpretation has no acoustic categories yet, the single
     * selected category button becomes its rest species. With zero buttons selected, or two or
     * more, nothing is assigned.
     */
    private void assignRestSpecies() {
        for (School s: session.getSelectedSchools()) {
            // only if only one category selected, assign it 
            // as rest species if not already set
            int selected = 0;
            List<AcousticCategory> selectedCategories = new ArrayList<>();
            for (Map.Entry<AcousticCategory, JToggleButton> catItem : categoryButtons.getMap().entrySet()) {
                JToggleButton button = catItem.getValue();
                if (button.isSelected()) {
                    selected++;
                    selectedCategories.add(catItem.getKey());
                }
            }
            if (selected == 1) {
                Interpretation i = s.getInterpretation();
                if (i.getAcousticCategoryIds().isEmpty())
                    i.addRestSpecies(selectedCategories.getFirst().getCompId().getAcousticCategory());
            }
        }
    }

    /**
     * Sends the indexer and stored area to every StorageOverlayModule; passing null for both
     * clears their overlays.
     */
    final void notifyModules(@Nullable SurveyIndexer si, @Nullable StoredArea e) {
        lsss.getModuleManager().getModules(StorageOverlayModule.class).forEach(b -> b.showOverlay(si, e));
    }
    
    /**
     * Maps the LSSS interpretation ping range to the closest range of the data context; this is
     * used for the storage flags and for the Delete hover overlay.
     */
    final PingRange getClosestPingRange() {
        return engine.getDataContext().getPingRangeConverter()
                .lsssToClosestOther((Range) lsss.getInterpretationSettings().getPingRange());

    }
    
    /**
     * Both buttons start disabled until updateStoreButtons sets their state.
     */
    JComponent createButtonPanel() {

        storeButton.setMargin(noMargin);
        storeButton.setBackground(InterpretationModuleView.STORE_BUTTON_COLOR);
        storeButton.setEnabled(false);

        deleteButton.setMargin(noMargin);
        deleteButton.setBackground(InterpretationModuleView.DELETE_BUTTON_COLOR);
        deleteButton.setEnabled(false);
                
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));
        p.setBackground(backgroundColor);
        p.add(storeButton);
        p.add(deleteButton);

        return p;
    }  

    public JComponent getView() {
        return mainPanel;
    }
  
    /**
     * Resets the category buttons and the table selection, then recomputes which controls are
     * enabled.
     */
    public void refreshSelection() {
        categoryButtons.clearSelection();
        tableModel.reselectRows();
        updateEnabledState();
    }

    /**
     * Editing is allowed only if at least one school is selected and none of them has a storage
     * record or is stored. For example, three selected schools with one stored disables the table
     * and the category buttons.
     */
    private void updateEnabledState() {
        Collection<School> samples = session.getSelectedSchools();
        boolean e = !samples.isEmpty();
        for(School sample: samples) {
            if (sample.getStorageRecord() == null && !sample.isStored()) {
                continue;
            }
            e = false;
        }
        table.setEnabled(e);
        categoryButtons.setEnabled(e);
        updateStoreButtons();
    }
    
    /**
     * Enable the Store button, depending on what really can be stored.
     */
    private void updateStoreButtons() {
        // Storing requires a configured survey; the message below is built from that and from the
        // storage flags of the data file set over the closest ping range.
        boolean independentOfSurvey = lsss.getConfigurationManager().getSurveyConf().getSurvey() != null;
        SurveyIndexer su = new SurveyIndexer(lsss);
        Set<StorageState> flags = su.getSets(
                        getClosestPingRange(),
                        engine.getDataContext().getDataSetManager().getDataFileSet());
        boolean anythingToStore = independentOfSurvey && flags.contains(StorageState.UNSTORED_INTERVALS);
        StringBuilder tooltip = new StringBuilder();
        if (anythingToStore) {
            tooltip.append(STORE_TOOLTIP);
        } else {
            if (!independentOfSurvey) {
                tooltip.append("Cannot store. No survey selected.");
            } else {
                tooltip.append("Cannot store. ");
                if (flags.contains(StorageState.NO_COMPLETE_INTERVALS)) {
                    tooltip.append("No complete storable intervals in view. ");
                }
                if (flags.contains(StorageState.INTERVALS_STORED)) {
                    tooltip.append("The intervals in view are already stored. ");
                }
                if (flags.contains(StorageState.INTERVALS_EXCLUDED)) {
                    tooltip.append("The intervals in view are excluded from storing. ");
                }
            }
        }
        storeButton.setToolTipText(tooltip.toString());
        
        // The scatter store is refreshed before its selection state is queried.
        databaseSession.refresh();
        boolean showWritingUp = databaseSession.hasStoredSelection();
        boolean deleting =
                !databaseSession.getPendingDeletions().isEmpty();

        // Store is enabled when the selection holds stored or storable areas, and highlighted only
        // in the stored case.
        boolean canClearOrWriteUp =
                showWritingUp ||
                        databaseSession.hasStorableSelection();
        
        String exportTooltip = showWritingUp ? 
                "Store previously stored areas to database" :
                "Store new areas to database";
   
        // Delete is enabled when deletions are pending or the selection is stored, and highlighted
        // only for a stored selection without pending deletions. For example, pending deletions
        // plus a stored selection gives a button that is enabled but not highlighted.
        boolean clearIsEnabled = (deleting ||
                showWritingUp);
        boolean deleteSelected = !deleting && showWritingUp;
        String clearTooltip = deleteSelected ? 
                "Delete storing settings from areas not stored to database" : 
                "Delete from the database and keep storing settings";
        storeButton.setEnabled(canClearOrWriteUp);
        storeButton.setHighlighted(showWritingUp);
        storeButton.setToolTipText(exportTooltip);

        deleteButton.setEnabled(clearIsEnabled);
        deleteButton.setHighlighted(deleteSelected);
        deleteButton.setToolTipText(clearTooltip);
    }
    
    /**
     * @param list A set of samples.
     * @return The average weight of the samples, or 1 if the set is empty.
     */
    private static float averageValue(Set<School> list) {
        if (list.isEmpty())
            return 1;
        float sum = 0;
        for (School s : list)
            sum += s.getWeight();
        return sum / list.size();
    }    

    public ChangeManager getChangeManager() {
        return changeManager;
    }

    
    /**
     * Must be invoked any time any change is done to the contained interpretation.
     */
    @Override
    public void interpretationChanged() {
        changeManager.notifyListeners();
    }

    @Override
    public Collection<? extends InterpretationContainer> getInterpretationContainers() {
        // The selected schools are returned as the interpretation containers.
        return session.getSelectedSchools();
    }

    @Override
    public int getTransducerCount() {
        return currentDataFileSet().getTransducerCount();
    }


    @Override
    public int getChannel() {
        // The module always reports channel 1.
        return 1;
    }

    private DataFileSet currentDataFileSet() {
        return engine.getDataContext().getDataSetManager().getDataFileSet();
    }

    /**
     * The average Sa for this region.
     * @param weighted if true, the average is multiplied by the average
     * sample weight.
     * @return the average Sa value for this region, if at least one sample
     * is given, otherwise zero.
     */
    @Override
    public float getRegionSa(boolean weighted) {
        // Averages Sa over the selected schools and, when weighted, multiplies by the average
        // weight. Sa values 10 and 20 with weights 2 and 4 give 15, or 45 when weighted; with no
        // selection the result is 0.
        double sa = 0;
        int n = 0;
        Set<School> samples = session.getSelectedSchools();
        for (School s : samples) {
            sa += ((SchoolAcousticProperties) s.getProperties().get(SchoolAcousticProperties.class)).getSa();
            n++;
        }
        float retval = n == 0 ? 0 : (float) (sa / n);
        if (weighted)
            retval *= averageValue(samples);
        return retval;
    }

    @Override
    public float getRegionSa(ConditionalPingMask mask, int transducer,
            boolean weighted) {
        return 0;
    }
}
