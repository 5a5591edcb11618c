/*
 * Builds the context menu for a school view at a clicked point. The constructor fixes the
 * click-dependent state once: the current ping, its world position and sample, the school under
 * the point, the nearest waypoint and a beam mask at the point. It picks the omni or vertical grow
 * parameters and school processor from the view's mode, and all school actions here work on that
 * processor. Listeners read these final fields, while selections, school lists and undo state come
 * from the processor. Item enabled states are computed once, when the menu is built.
 */
package no.torteno.school.ui;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.framework.export.ExportDialog;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.viewer.Shortcuts;
import no.torteno.app.view.BeamGeometry;
import no.torteno.app.view.MapViewModel;
import no.torteno.app.view.PreprocessingMenus;
import no.torteno.overlay.AbstractView2D;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.schools.view.SchoolVisualizer;
import no.torteno.viewer.selection.grow.GrowTool;
import no.torteno.profos.data.Waypoint;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.school.depth.CenterOutput;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.icons.MiscIcons;

import org.jspecify.annotations.Nullable;

/**
 * Popup handling
 *
 */
public final class SchoolPopupMenu {

    /**
     * Module that supplies the data source, settings, processors and grow parameters read in the
     * constructor.
     */
    private final ProfosModule context;
    /**
     * View the menu was opened in. Its component parents every dialog, and its view settings map
     * pings to selectable items.
     */
    private final AbstractView2D settings;
    private final ProfosDataSource echogram;
    /**
     * Omni or vertical school processor chosen by the view's mode. Every school edit, selection
     * change and undo in this menu goes through it.
     */
    private final SchoolManager schoolData;
    private final MapViewModel editor;
    /**
     * Grow tool bound to the chosen parameters, view and processor, so grow actions and the
     * parameter dialog affect that mode only.
     */
    private final GrowTool growActions;
    /**
     * Mask at the clicked point, or null when the view shows no ping.
     */
    private final @Nullable
    BeamMaskSet target;
    /**
     * World position and sample under the click. Both are null without a current ping, and the
     * sample may also be null on its own.
     */
    private final @Nullable
    Point2D pingPosition;
    private final @Nullable
    Cell pingSample;
    private final @Nullable
    Ping ping;
    /**
     * School under the clicked point, if any. It decides between the grow group and the delete
     * group of items.
     */
    private final @Nullable
    School school;
    private final JPopupMenu menu = new JPopupMenu();

    /**
     * Click-dependent state is read once here. Selections and school lists are read again when an
     * action runs.
     */
    public SchoolPopupMenu(ProfosModule context, AbstractView2D view, Point point) {
        this.context = context;
        echogram = context.getDataSource();
        editor = context.getSettings();
        settings = view;
        SchoolDetectionConfig spec;
        // Primary mode uses the omni parameters and processor; any other mode uses the vertical
        // ones.
        if (view.isPrimaryMode()) {
            spec = context.getOmniGrowParameters();
            schoolData = context.getOmniProcessor();
        } else {
            spec = context.getVerticalGrowParameters();
            schoolData = context.getVerticalProcessor();
        }
        growActions = new GrowTool(spec, editor, view, schoolData);
        ping = view.getCurrentFrame();
        pingPosition = ping != null ? view.pixelToWorld(point) : null;
        pingSample = ping != null ? view.getEntryAt(point) : null;
        school = SchoolActions.findSchool(point, view, schoolData);
        Waypoint vertex = SchoolActions.findNearestVertex(point, view);
        // Passing the click point as both ends asks for the mask along a zero-length line at the
        // click.
        target = ping != null ? BeamGeometry.maskAlongLine(view, point, point, 5) : null;
        if (school == null) { // No school: Grow options.
            menu.add(MiscIcons.ADD.on(createGrowItem()));
            // The target-ID item is offered only when a waypoint lies near the click.
            if (vertex != null) {
                menu.add(createGrowTargetItem(vertex));
            }
            if (!schoolData.getSelection().getSelectedItems().isEmpty()) {
                menu.add(createGrowSelectedItem());
            }
            // Auto grow and the disk need a ping; without one these items are left out rather than
            // disabled.
            if (ping != null) {
                menu.add(createAutoGrowItem());
                menu.add(createDiskItem());
            }
        } else { // School: Delete options.
            menu.add(MiscIcons.DELETE.on(createDeleteItem()));
            menu.add(createDeleteOnPingItem());
        }
        // The clear item appears only while the highlight layer holds entries.
        HighlightLayer growLayer = view.getLayer(HighlightLayer.class);
        if (!growLayer.getHighlights().isEmpty()) {
            menu.add(createClearRejectedItem(growLayer));
        }
        menu.add(MiscIcons.SETTINGS.on(createEditParamsItem()));
        menu.addSeparator();
        menu.add(createMergeItem());
        menu.add(createSelectVisibleItem());
        menu.add(createDeleteOnPingsItem());
        menu.add(createFirstPingItem());
        menu.addSeparator();
        menu.add(MiscIcons.EXPORT.on(createExportItem()));
        // The per-ping text export needs a single school, so it takes the place of the per-school
        // export when a school was clicked.
        if (school != null) {
            menu.add(createExportPerPingItem());
        } else {
            menu.add(createExportPerSchoolItem());
        }
        menu.add(createExportSampleMenu());
        menu.addSeparator();
        // Echogram options.
        menu.add(createNavigationMenu());
        menu.add(PreprocessingMenus.createMenuItem("Preprocessing", 80, editor, view.getMode(), view.getComponent()));
        menu.add(createTransducerItem());
        menu.addSeparator();
        menu.add(MiscIcons.UNDO.on(createUndoItem()));
        menu.add(MiscIcons.REDO.on(createRedoItem()));
        menu.addSeparator();
        menu.add(createAdvancedMenu());
    }

    public JPopupMenu getPopupMenu() {
        return menu;
    }

    /**
     * Enabled only when the click gave a ping, a sample and a target mask. Growth uses the ping's
     * ID and that mask.
     */
    private JMenuItem createGrowItem() {
        JMenuItem item = new JMenuItem("Grow school");
        if (pingSample != null && ping != null && target != null) {
            item.addActionListener(e -> growActions.growWithFilter(ping.getId(), target));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem createGrowTargetItem(Waypoint vertex) {
        JMenuItem item = new JMenuItem("Grow school for all targets with ID: " + vertex.getIndex()
                + " (" + vertex.getName() + ")");
        item.addActionListener(e -> growActions.growFromItem(vertex));
        return item;
    }

    private JMenuItem createGrowSelectedItem() {
        JMenuItem item = new JMenuItem("Grow school for selected targets");
        // The selected items are read when the item is chosen, not when the menu was built.
        item.addActionListener(e -> growActions.growFromItems(schoolData.getSelection().getSelectedItems()));
        return item;
    }

    private JMenuItem createAutoGrowItem() {
        JMenuItem item = new JMenuItem("Automatically grow all schools");
        if (ping != null) {
            item.addActionListener(e -> growActions.growFrom(ping.getId()));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    /**
     * The label shows the disk radius from the current grow parameters. Growth is centred on the
     * clicked world position.
     */
    private JMenuItem createDiskItem() {
        JMenuItem item = new JMenuItem("Create school disk with radius "
                + growActions.getParameters().diskRadius.getStringValue() + " m");
        if (ping != null && pingPosition != null) {
            item.addActionListener(e -> growActions.growRegion(ping, pingPosition));
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private static JMenuItem createClearRejectedItem(HighlightLayer growLayer) {
        JMenuItem item = new JMenuItem("Clear rejected school detections");
        // Replacing the highlights with an empty map removes every rejected detection from the
        // layer.
        item.addActionListener(e -> growLayer.setHighlights(Map.of()));
        return item;
    }

    private JMenuItem createDeleteItem() {
        JMenuItem item = new JMenuItem("Delete school");
        if (school != null) {
            item.addActionListener(e -> {
                // Removing the school and then committing makes the deletion one undo step.
                schoolData.removeSchool(school);
                schoolData.getUndoHistory().commit();
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem createDeleteOnPingItem() {
        JMenuItem item = new JMenuItem("Delete school on current ping");
        if (school != null && ping != null) {
            item.addActionListener(e -> {
                // The school is recorded before its mask for this ping is removed, so undo can
                // restore it. handleChange lets the processor react to the edited mask before the
                // commit closes the step.
                schoolData.getUndoHistory().recordBefore(school);
                school.getMask().removeMask(ping.getId());
                schoolData.handleChange(school);
                schoolData.getUndoHistory().commit();
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem createFirstPingItem() {
        JMenuItem item = new JMenuItem("Go to first ping of selection");
        // Enabled when any ping or any item is selected.
        item.setEnabled(!schoolData.getSelection().getSelectedPings().isEmpty()
                || !schoolData.getSelection().getSelectedItems().isEmpty());
        item.addActionListener(e -> {
            // Collects pings from two sources: pings selected per school, and pings whose view
            // location is one of the selected items.
            Set<SonarFile> pings = new HashSet<>();
            for (Set<SonarFile> p : schoolData.getSelection().getSelectedPings().values()) {
                pings.addAll(p);
            }
            Set<?> selection = schoolData.getSelection().getSelectedItems();
            for (var entry : settings.getViewSettings().getLocations().entrySet()) {
                if (selection.contains(entry.getValue())) {
                    pings.add(entry.getKey());
                }
            }
            // Collections.min throws on an empty set. The set can still be empty when the selected
            // items have no location in the view. Otherwise the smallest ping by natural order is
            // selected.
            if (!pings.isEmpty()) {
                SonarFile minId = Collections.min(pings);
                editor.selectSample(minId);
            }
        });
        return item;
    }

    private JMenuItem createEditParamsItem() {
        JMenuItem item = new JMenuItem("Edit grow parameters...");
        item.addActionListener(e -> growActions.showParameterDialog(settings.getComponent()));
        return item;
    }

    private JMenuItem createMergeItem() {
        JMenuItem item = new JMenuItem("Merge selected schools");
        // Merging needs at least two selected schools.
        item.setEnabled(schoolData.getSelection().getSelectedSchools().size() > 1);
        item.addActionListener(e -> SchoolActions.applySelection(schoolData));
        return item;
    }

    private JMenuItem createDeleteOnPingsItem() {
        // Counts selected pings summed over all schools; zero disables the item.
        int pingCount = schoolData.getSelection().getSelectedPings().values().stream()
                .mapToInt(Set::size).sum();
        JMenuItem item = new JMenuItem("Delete school on selected pings");
        item.setEnabled(pingCount > 0);
        item.addActionListener(e -> SchoolActions.removeMaskedItems(schoolData));
        return item;
    }

    private JMenuItem createSelectVisibleItem() {
        JMenuItem item = new JMenuItem("Select schools visible in map");
        item.setToolTipText("Select schools with bounding box intersecting current map view");
        item.addActionListener(e -> {
            // The map module's current geographic rectangle serves as the visible area.
            MapModule mapModule = context.getLsss().getModuleManager().getModule(MapModule.class);
            Rectangle2D rect = mapModule.getGeoRect();
            List<School> schools = SchoolActions.itemsIntersecting(schoolData, rect);
            Map<School, Set<SonarFile>> pings = new HashMap<>();
            // A ping enters a school's segment set only when its centre position lies inside the
            // rectangle. Intersecting schools with no such ping are still selected but get no
            // segment entry.
            schools.forEach(s -> s.getAspects().getPerPingAspects().forEach((pingId, aspects) -> {
                if (rect.contains(aspects.getAspectOfType(CenterOutput.class).getPosition())) {
                    pings.computeIfAbsent(s, k -> new HashSet<>()).add(pingId);
                }
            }));
            schoolData.getSelection().setSchools(schools);
            schoolData.getSelection().setSegments(pings);
        });
        return item;
    }

    private JMenuItem createExportItem() {
        JMenuItem item = new JMenuItem("Export schools...");
        // Disabled when there are no schools; the school list is read again when the export runs.
        item.setEnabled(!schoolData.getSchools().isEmpty());
        item.addActionListener(e -> {
            // If waiting for pending computations returns false, the export is abandoned.
            if (!SchoolActions.waitForComputations(settings.getComponent(), context)) {
                return;
            }
            SchoolExportDialog exportAll = new SchoolExportDialog(settings.getComponent(), context,
                    schoolData, schoolData.getSchools());
            exportAll.showExportDialog();
        });
        return item;
    }

    private JMenuItem createExportPerPingItem() {
        JMenuItem item = new JMenuItem("Show export per ping for this school...");
        if (school != null) {
            item.addActionListener(e -> {
                if (!SchoolActions.waitForComputations(settings.getComponent(), context)) {
                    return;
                }
                SchoolExportDialog export = new SchoolExportDialog(settings.getComponent(), context,
                        schoolData, List.of(school));
                // Rows go into an in-memory buffer that is read only after the try block closes
                // the writer. The text is then shown in a modeless dialog.
                StringWriter s = new StringWriter();
                try (PrintWriter writer = new PrintWriter(s)) {
                    export.writePingRows(writer, new AsyncHandle());
                }
                showTextDialog(settings.getComponent(), "Export per ping for school "
                        + school.getNumber(), s.toString());
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenu createExportSampleMenu() {
        // The label depends on whether a school was clicked. Both items export the clicked school,
        // or else the selected schools.
        JMenu menu = new JMenu(school != null ? "Export sample data for this school"
                : "Export sample data for selected schools");
        menu.add(createExportSampleItem("This ping...", false));
        menu.add(createExportSampleItem("All pings...", true));
        return menu;
    }

    private JMenuItem createExportSampleItem(String text, boolean allPings) {
        JMenuItem item = new JMenuItem(text);
        if (ping != null) {
            item.addActionListener(e -> {
                // The clicked school takes precedence over the selection.
                Collection<School> sel = school != null ? List.of(school) : schoolData.getSelection().getSelectedSchools();
                // The sample type is read from the editor layers when the item is chosen. allPings
                // switches between this ping and all pings.
                SchoolSampleExporter export = new SchoolSampleExporter(context, schoolData, sel, ping,
                        editor.getLayers().getSampleType().getValue());
                export.allPings.setBooleanValue(allPings);
                // The export dialog opens on the configured export subdirectory with fresh export
                // settings.
                ExportDialog.show(context.getLsss(), context.getLsss().getFrame(),
                        List.of(export), context.getLsss().getConfigurationManager()
                        .getDataConf().getDir(DataConfLSSS.EXPORT_SUB_DIR).getFile(), new ExportSettings());
            });
        } else {
            item.setEnabled(false);
        }
        return item;
    }

    private JMenuItem createExportPerSchoolItem() {
        JMenuItem item = new JMenuItem("Show export per school for all schools...");
        item.setEnabled(!schoolData.getSchools().isEmpty());
        item.addActionListener(e -> {
            // Same guard as the full export: nothing is written unless pending computations
            // finish.
            if (!SchoolActions.waitForComputations(settings.getComponent(), context)) {
                return;
            }
            SchoolExportDialog exportAll = new SchoolExportDialog(settings.getComponent(), context, schoolData, schoolData.getSchools());
            StringWriter s = new StringWriter();
            try (PrintWriter writer = new PrintWriter(s)) {
                exportAll.writeSchoolRows(writer, new AsyncHandle());
            }
            showTextDialog(settings.getComponent(), "Export per school for all schools",
                    s.toString());
        });
        return item;
    }

    /**
     * Trailing whitespace is stripped before display, and the monospaced read-only area keeps the
     * row columns aligned. The dialog is modeless, grown after pack, kept on screen and placed
     * relative to the component.
     */
    private static void showTextDialog(JComponent component, String title, String text) {
        String v = text.stripTrailing();
        JTextArea area = new JTextArea(v);
        area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
        area.setEditable(false);
        JDialog dialog = new JDialog(GuiUtils.windowForComponent(component), title,
                Dialog.ModalityType.MODELESS);
        dialog.getContentPane().add(new JScrollPane(area));
        dialog.pack();
        GuiUtils.expandSizeWith(dialog, 20, 0);
        GuiUtils.clampToScreen(dialog);
        dialog.setLocationRelativeTo(component);
        dialog.setVisible(true);
        // Escape closes the dialog through a listener on the text area, which gets key events
        // while it has focus.
        area.addKeyListener(new DialogEscapeListener(dialog));
    }

    private JMenu createNavigationMenu() {
        JMenu menu = new JMenu("Automatic echogram navigation");
        menu.setMnemonic('E');
        // There is one item per alignment value, and the current alignment gets the checked icon.
        // Choosing an item sets that alignment on the data source.
        for (PingAlignment align : PingAlignment.values()) {
            JMenuItem item = MiscIcons.check(align == echogram.getAlignment()).on(
                    menu.add(align.getLabel()));
            item.setToolTipText(align.getDescription());
            item.addActionListener(e -> echogram.setAlignment(align));
        }
        menu.addSeparator();
        menu.add(createCenterItem());
        return menu;
    }

    private JMenuItem createCenterItem() {
        JMenuItem item = new JMenuItem("Center echogram now");
        item.setMnemonic('C');
        // Centres once using the always-centred alignment, whatever alignment is currently
        // selected.
        item.addActionListener(e -> echogram.centerOnSelected(PingAlignment.ALWAYS_CENTERED));
        return item;
    }

    private JMenuItem createTransducerItem() {
        JMenuItem item = new JMenuItem("Edit PROFOS transducer...");
        item.setMnemonic('T');
        item.addActionListener(e -> SchoolActions.editConfigFile(context));
        return item;
    }

    private JMenuItem createUndoItem() {
        JMenuItem item = new JMenuItem("Undo");
        item.setMnemonic('U');
        item.setAccelerator(Shortcuts.UNDO);
        // Undo and redo availability is sampled when the menu is built.
        item.setEnabled(schoolData.getUndoHistory().canUndo());
        item.addActionListener(e -> schoolData.getUndoHistory().undo());
        return item;
    }

    private JMenuItem createRedoItem() {
        JMenuItem item = new JMenuItem("Redo");
        item.setMnemonic('R');
        item.setAccelerator(Shortcuts.REDO);
        item.setEnabled(schoolData.getUndoHistory().canRedo());
        item.addActionListener(e -> schoolData.getUndoHistory().redo());
        return item;
    }

    private JMenu createAdvancedMenu() {
        JMenu menu = new JMenu("Advanced");
        // Persists every school, then waits for the resulting computations before the action
        // returns.
        menu.add("Recompute parameters for all schools").addActionListener(e -> {
            schoolData.persistSchools(schoolData.getSchools());
            SchoolActions.waitForComputations(settings.getComponent(), context);
        });
        // A new visualizer is built on each choice from the same school processor and view
        // component.
        MiscIcons.SCATTER_PLOT.on(menu.add("Visualizer dialog...")).addActionListener(e ->
                new SchoolVisualizer(schoolData, settings.getComponent()));
        return menu;
    }
}
