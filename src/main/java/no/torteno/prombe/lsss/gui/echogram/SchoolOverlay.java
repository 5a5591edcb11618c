/*
 * Shows the engine's schools as outlines on the echogram and lets the user inspect, delete and
 * merge them. Each recompute takes the school set and the current selection and builds a shape
 * from each school's ping and depth range. Schools that cannot be shown are skipped, and the rest
 * are split into selected and unselected lists. The resulting display data records the school
 * under the mouse in hoveredSchool. The tooltip and the popup menu both depend on that field.
 * Redraws follow changes to the echogram area, the school set, the school settings and the
 * selection.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Point;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.FloatRange;
import no.torteno.tools.swing.icons.MiscIcons;

import org.jspecify.annotations.Nullable;

public final class SchoolOverlay extends BaseEchogramOverlay {

    private final EngineContext pingData;
    private final SchoolManager schoolStore;
    private final SchoolSelection selection;
    /**
     * Written by SchoolDisplayData's hit test; null when the mouse is over no school.
     */
    @Nullable School hoveredSchool;

    public SchoolOverlay(ModuleInfo<PrombePlugin> moduleInfo, EchogramModule echogramModule) {
        super(moduleInfo, echogramModule);
        PrombeEngine engine = moduleInfo.plugin().getEngine();
        pingData = engine.getPingData();
        schoolStore = engine.getTransducerRegistry();
        selection = engine.getSelectionHandler();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // Both the school store's change manager and its argument change manager are watched,
        // along with the selection.
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), schoolStore.getChangeManager(), schoolStore.getArgChangeManager(), selection.getChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        Set<School> schools = schoolStore.getSchools();
        // With no schools at all there is nothing to build.
        if (schools.isEmpty()) {
            return null;
        }
        Set<School> selectedSchools = selection.getSelected();
        // Math.max stops the capacity from going negative, which ArrayList rejects; 3 schools with
        // 5 selected would otherwise ask for -2.
        List<SchoolShape> shapes = new ArrayList<>(Math.max(0, schools.size() - selectedSchools.size()));
        List<SchoolShape> selected = new ArrayList<>(selectedSchools.size());
        schools.forEach(school -> {
            Shape shape = shapeOf(school);
            // A school whose depth range is empty or which lies fully off screen has no shape and
            // is left out of both lists.
            if (shape == null) {
                return;
            }
            SchoolShape schoolShape = new SchoolShape(school, shape);
            if (selectedSchools.contains(school)) {
                selected.add(schoolShape);
            } else {
                shapes.add(schoolShape);
            }
        });
        // All schools off screen gives the same result as no schools.
        if (shapes.isEmpty() && selected.isEmpty()) {
            return null;
        }
        return new SchoolDisplayData(this, shapes, selected);
    }

    private @Nullable Shape shapeOf(School school) {
        // School ping ranges are in engine indices and are mapped to the nearest echogram pings
        // before drawing.
        PingRange range = pingData.getIndexConverter().otherToClosestLsss(school.getPingRange());
        FloatRange depthRange = school.getSettings().parameterValues.depthRange;
        return SchoolShape.createShape(getPingSettings(), range, getZSettings(), depthRange);
    }

    @Override
    public boolean readyToTakeFocus() {
        // Returning false keeps this overlay from taking focus.
        return false;
    }

    @Override
    public @Nullable String getToolTipText(Point point) {
        if (hoveredSchool == null) {
            return null;
        }
        // The mouse x becomes an echogram time, then the matching engine time, then the engine
        // ping containing that time, so the tooltip can report the ping under the cursor.
        long lsssTime = getPingSettings().xToNTDate(point.x);
        long ntDate = pingData.getIndexConverter().lsssNTDateToOtherNTDate(lsssTime);
        PingIndex pingIndex = pingData.getDataFileSet().getContainingPingIndex(PingMapping.ntDateToTimeValue(ntDate), PingMapping.TIME);
        return SchoolHelper.buildTooltip(hoveredSchool, pingIndex, schoolStore.getContext());
    }


    @Override
    public @Nullable JPopupMenu getPopupMenu(Point point) {
        // Without a hovered school there is no menu, so right-clicking empty echogram space shows
        // nothing from this overlay.
        if (hoveredSchool == null) {
            return null;
        }
        JPopupMenu popup = new JPopupMenu();
        MiscIcons.DELETE.on(popup.add("Delete school")).addActionListener(e -> schoolStore.removeSchool(hoveredSchool));
        // Merging acts on the selected schools, not on the hovered one.
        final Set<School> selectedSchools = selection.getSelected();
        JMenuItem mergeMenuItem = popup.add("Merge selected schools");
        // Merging needs at least two schools; with one selected the item is shown but disabled.
        mergeMenuItem.setEnabled(selectedSchools.size() > 1);
        mergeMenuItem.addActionListener(e -> schoolStore.mergeSchools(selectedSchools));
        return popup;
    }
}
