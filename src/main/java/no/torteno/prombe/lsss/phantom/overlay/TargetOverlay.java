/*
 * Draws the shapes of the engine's schools on the phantom echogram, keeping the selected schools
 * apart from the rest. A recompute runs when the echogram area, the school set, the school
 * arguments or the selection changes. Each school's shape comes from its ping range and its
 * configured depth range, mapped through the echogram's ping and depth settings. Schools whose
 * shape is null are skipped. The two resulting lists are passed to TargetDisplayData.
 */
package no.torteno.prombe.lsss.phantom.overlay;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.prombe.lsss.gui.echogram.SchoolShape;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class TargetOverlay extends BasePhantomOverlay {

    /**
     * The engine's transducer registry serves as the school manager that supplies the schools and
     * their change managers.
     */
    private final SchoolManager targetStore;
    private final SchoolSelection selectionStore;

    public TargetOverlay(ModuleInfo<PrombePlugin> info, BasePhantomEchogramModule echogram) {
        super(info, echogram);
        PrombeEngine engine = info.plugin().getEngine();
        targetStore = engine.getTransducerRegistry();
        selectionStore = engine.getSelectionHandler();
    }

    @Override
    protected void onEnable(ListenerRegistry r) {
        r.add(createRecomputeListener(),
                List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(),
                        targetStore.getChangeManager(),
                        targetStore.getArgChangeManager(),
                        selectionStore.getChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        Set<School> schools = targetStore.getSchools();
        if (schools.isEmpty()) {
            return null;
        } else {
            Set<School> selected = selectionStore.getSelected();
            // The capacity is only an estimate; Math.max stops it going negative when the
            // selection holds schools outside the current set. For example, 3 schools and 5
            // selected give 0, not -2, which ArrayList would reject.
            List<SchoolShape> deselected = new ArrayList<>(Math.max(0, schools.size() - selected.size()));
            List<SchoolShape> edited = new ArrayList<>(selected.size());
            schools.forEach(school -> {
                Shape shape = toShape(school);
                // A null shape means the school cannot be placed in this view, so it appears in
                // neither list.
                if (shape != null) {
                    SchoolShape schoolShape = new SchoolShape(school, shape);
                    if (selected.contains(school)) {
                        edited.add(schoolShape);
                    } else {
                        deselected.add(schoolShape);
                    }
                }
            });
            // If every school's shape was null, both lists are empty and the overlay draws
            // nothing.
            if (deselected.isEmpty() && edited.isEmpty()) {
                return null;
            } else {
                return new TargetDisplayData(deselected, edited);
            }
        }
    }

    private @Nullable Shape toShape(School school) {
        PingRange range = school.getPingRange();
        // The vertical extent comes from the depth range in the school's parameter values, not
        // from its ping data.
        FloatRange zRange = school.getSettings().parameterValues.depthRange;
        return SchoolShape.createShape(getPingSettings(), range, getZSettings(), zRange);
    }
}
