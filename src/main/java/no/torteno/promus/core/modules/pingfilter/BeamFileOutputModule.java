/*
 * Declares the user-settable parameters for beam file output and creates one
 * BeamFileOutputComputation per ping source. The computation reads the three interval parameters
 * again on every ping. It reads outputDir only once, in its constructor.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

public final class BeamFileOutputModule extends SimplePingModule {

    /**
     * Example: with the default of 10, the first ping and every tenth ping after it are written.
     */
    public final IntParameter pingInterval = new IntParameter(new Name("PingInterval",
            "Ping interval"), 10, Unit.COUNT, "Intervals between pings");
    /**
     * Example: with the default of 5, columns 1, 6, 11 and so on of each selected row are written.
     */
    public final IntParameter alongShipBeamInterval = new IntParameter(new Name("AlongShipBeamInterval",
            "Alongship beam interval"), 5, Unit.COUNT, "Alongship beam interval");
    public final IntParameter acrossShipBeamInterval = new IntParameter(new Name("AcrossShipBeamInterval",
            "Across-ship beam interval"), 5, Unit.COUNT, "Across-ship beam interval");
    /**
     * Defaults to null; the computation throws ModuleConfigurationException at creation if no
     * directory is set.
     */
    public final FileParameter outputDir = new FileParameter(new Name("OutputDir",
            "Output dir"), null, FileParameter.Mode.DIRECTORY, "Output directory");

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        // active and comment are inherited from the superclass and listed ahead of this module's
        // own parameters.
        return List.of(active, comment, pingInterval, alongShipBeamInterval, acrossShipBeamInterval, outputDir);
    }

    @Override
    public SimplePingModuleComputation createComputation(ComputationContext context, PingSource source) {
        return new BeamFileOutputComputation(this, context, source);
    }

}
