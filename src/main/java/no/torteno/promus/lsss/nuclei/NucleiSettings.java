/*
 * Holds the per-ping nuclei settings: whether nucleus surfaces are shown, the minimum nucleus size
 * as a percent of the school, and the log-Sv growing threshold in dB. Each processor request
 * creates a new NucleiDetector bound to these settings. The GeometrySettings given at construction
 * is kept so the detector can pass its file data to the flood fill.
 */
package no.torteno.promus.lsss.nuclei;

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

public final class NucleiSettings extends PingProcessorGroup {

    public final BooleanParameter displayNucleiSurface = new BooleanParameter(new Name("DisplayNucleiSurface", "Show surface of nuclei"), true);
    /**
     * The default is 1 %. The detector compares it with nucleus volume / school volume × 100 and
     * keeps a nucleus only when that value is strictly greater.
     */
    public final FloatParameter minNucleiSize = new FloatParameter(new Name("MinNucleiSize", "Min nuclei size"), 1.0f, Unit.PERCENT, "Minimum nuclei size wrt school");
    /**
     * The default is -40 dB. A seed must exceed it, and it also becomes the lower end of each
     * fill's svRange.
     */
    public final FloatParameter nucleiThreshold = new FloatParameter(new Name("NucleiThreshold", "Nuclei threshold"), -40.0f, Unit.DB, "Nuclei growing threshold");
    private final GeometrySettings engine;

    public NucleiSettings(GeometrySettings engine) {
        super(new Name("Nuclei"));
        this.engine = engine;
        // Only the display toggle is registered with the change manager. The size and threshold
        // parameters are not registered here.
        Listener.of(getChangeManager()).addTo(new Observable[]{displayNucleiSurface});
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(displayNucleiSurface, minNucleiSize, nucleiThreshold);
    }

    @Override
    protected List<? extends Configurable> getExcludedConfigurables() {
        // The display toggle is listed as excluded; minNucleiSize and nucleiThreshold are not.
        return List.of(displayNucleiSurface);
    }

    @Override
    public boolean isEnabled() {
        // Returns false unconditionally.
        return false;
    }

    public PingProcessor getOwnConfigurables() {
        return new NucleiDetector(this);
    }
    
    GeometrySettings getEngine() {
        return this.engine;
    }
    
    @Override
    public MaskConfigurable createProcessor() {
        return getOwnConfigurables();
    } 
}
