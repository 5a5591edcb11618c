/*
 * Outlines each grown school in the echogram with a shape covering its ping and depth range.
 * recomputeDisplayData asks the school model for every school's bounding box, builds a shape from
 * the echogram's ping and depth settings, and passes the shapes to SchoolEchogramDisplayData. It
 * recomputes on echogram area and school model changes; thickness changes only repaint.
 */
package no.torteno.promus.lsss.overlays;

import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

public final class SchoolEchogramOverlay extends BaseEchogramOverlay {
    /**
     * Zero or more, default 1. SchoolEchogramDisplayData reads it at draw time.
     */
    final IntParameter lineThickness = new IntParameter(
        new Name("LineThickness", "Line thickness"),
        1,
        Unit.COUNT,
        ValueConstraints.gte(0),
        "Thickness of PROMUS school markers"
    );
    final GrowthContext schoolModel;

    public SchoolEchogramOverlay(ModuleInfo<PromusPlugin> moduleInfo, EchogramModule owner) {
        super(moduleInfo, owner);
        schoolModel = moduleInfo.plugin().getEngine().getSchoolStore();
        // A repaint is enough here, because the outline shapes do not depend on the thickness.
        lineThickness.subscribe(_ -> repaint());
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(lineThickness);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(createRecomputeListener(),
            List.of(
                getEchogramModule().echogramArea(),

                schoolModel.getGeometryChanged(),
                schoolModel.getSchoolsChanged(),
                schoolModel.getParametersChanged(),
                schoolModel.getStatesChanged()
            )
        );
        // Per-school changes rebuild the outlines only when updateStatus is exactly 100.
        listenerRegistry.add(schoolModel.getSchoolChanges(), newExecListener(change -> {
            if (change.updateStatus() == 100) {
                recompute();
            }
        }));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var schools = schoolModel.getSchools();
        List<OutlineShape> outlineShapes = new ArrayList<>(schools.size());
        for (School school : schools) {
            var boundingBox = schoolModel.getBoundingBox(school);
            // Schools with no bounding box, or whose shape comes back null, get no outline; if
            // none remain the overlay returns null.
            if (boundingBox == null) {
                continue;
            }
            var pingRange = boundingBox.pingRange();
            var zRange = boundingBox.depthRange();

            var shape = OutlineShape.createShape(
                getPingSettings(),
                pingRange,
                getZSettings(),
                zRange
            );
            if (shape != null) {
                outlineShapes.add(new OutlineShape(school, shape));
            }
        }
        if (outlineShapes.isEmpty()) {
            return null;
        }
        return new SchoolEchogramDisplayData(this, outlineShapes);
    }

}
