/*
 * Configuration group for hole detection, holding the settings its HoleDetector processors read.
 * minHoleSize is the percentage of school volume that a hole's volume must strictly exceed to be
 * kept. displayHoleSurface decides whether HolesDisplay makes its node visible. The group also
 * carries the GeometrySettings whose file data each detector passes to its flood fill.
 */
package no.torteno.promus.lsss.holes;

import java.util.List;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.privenix.lsss.api.util.observing.Observable;

public final class HolesConfiguration extends PingProcessorGroup {

    public final BooleanParameter displayHoleSurface
            = new BooleanParameter(new Name("DisplayHoleSurface", "Show surface of hole"), true);
    public final FloatParameter minHoleSize = new FloatParameter(new Name("MinHoleSize", "Min hole size"),
            1.0f, Unit.PERCENT, "Minimum size of hole wrt school");
    private final GeometrySettings engine;

    public HolesConfiguration(GeometrySettings aEngine) {
        super(new Name("Holes"));
        engine = aEngine;
        // Only changes to displayHoleSurface are forwarded to the change manager; minHoleSize is
        // not registered here.
        Listener.of(getChangeManager()).addTo(new Observable[]{displayHoleSurface});
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(displayHoleSurface, minHoleSize);
    }

    @Override
    protected List<? extends Configurable> getExcludedConfigurables() {
        // displayHoleSurface is listed as excluded, while minHoleSize is not.
        return List.of(displayHoleSurface);
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    /**
     * Each call constructs a fresh HoleDetector bound to this group, so detectors do not share
     * hole counts, sizes or masks.
     */
    public PingProcessor getOwnConfigurables() {
        return new HoleDetector(this);
    }

    GeometrySettings getEngine() {
        return engine;
    }

    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    }

}
