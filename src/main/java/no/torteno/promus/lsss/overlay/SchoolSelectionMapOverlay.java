/*
 * Shows grown schools on the map as paths and selects them by click. recomputeDisplayData merges
 * the school and corrected-school sets and converts each school's cached drawable to a pixel path.
 * It keeps the paths that cross the map bounds, wrapped as PingLine entries in
 * PingLinesDisplayData. mouseClicked selects the school held in selected, adding to the selection
 * with Ctrl and replacing it otherwise.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.misc.SelectionAction;

import org.jspecify.annotations.Nullable;

public final class SchoolSelectionMapOverlay extends BaseMapOverlay {
    final GrowthContext schoolModel;
    /**
     * The school that mouseClicked selects; while it is null a click does nothing.
     */
    @Nullable School selected;

    public SchoolSelectionMapOverlay(ModuleInfo<PromusPlugin> moduleInfo, MapModule owner) {
        super(moduleInfo, owner);
        schoolModel = moduleInfo.plugin().getEngine().getSchoolStore();
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(createRecomputeListener(), List.of(
            getMapModule().getGeographicalAreaChangeManager(),

            schoolModel.getGeometryChanged(),
            schoolModel.getSchoolsChanged(),
            schoolModel.getParametersChanged(),
            schoolModel.getStatesChanged()
        ));
        // Per-school changes trigger a recompute only when updateStatus is exactly 100; other
        // values are ignored.
        listenerRegistry.add(schoolModel.getSchoolChanges(), newExecListener(change -> {
            if (change.updateStatus() == 100) {
                recompute();
            }
        }));
    }

    @Override
    protected void onDisable() {
        // Cleared on disable so a click after re-enabling cannot select a school left over from
        // before.
        selected = null;
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Copied to a local so the null check and the selection call see the same value.
        var selected = this.selected;
        if (selected != null) {
            if (e.isControlDown()) {
                schoolModel.select(SelectionAction.ADD, List.of(selected));
            } else {
                schoolModel.select(SelectionAction.REPLACE, List.of(selected));
            }
        }
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // The HashSet merges the two lists, so a school present in both yields only one path.
        var schoolData = new HashSet<>(schoolModel.getSchools());
        schoolData.addAll(schoolModel.getCorrectedSchools());

        var bounds = getMapModule().getBounds();
        var pingLines = schoolData.stream()
            .map(school -> {
                var path = school.getDataSet().getFirst(SchoolCache.class)
                    .getDrawable()
                    .toPath(getMapModule().getGeoTransform());
                // Schools whose path misses the map bounds are skipped; if none remain the overlay
                // returns null.
                if (!path.intersects(bounds)) {
                    return null;
                }
                return new PingLine(school, path);
            })
            .filter(Objects::nonNull)
            .toList();
        if (pingLines.isEmpty()) {
            return null;
        }
        return new PingLinesDisplayData(this, pingLines);
    }

}
