/*
 * Registers the PROMUS processing modules with the host module framework and supplies the plugin's
 * help set, default visualizer and setup folder name. addModuleInfos fills the given collector
 * group by group: each group call is followed by one add per module class, which pairs the class
 * with a Name, a set of ModuleCategory flags and a description. getDefaultVisualizerModule
 * inspects the ping configuration and offers a visualizer only when it holds a BeamGridPingItem.
 * The plugin declares no fields, so each method answers from its arguments and constants.
 */
package no.torteno.promus.modules;

import static no.torteno.korona.computation.ModuleCategory.ADDS_DATAGRAM;
import static no.torteno.korona.computation.ModuleCategory.MODIFIES_CHANNELS;
import static no.torteno.korona.computation.ModuleCategory.MODIFIES_DATA;
import static no.torteno.korona.computation.ModuleCategory.NO_MODIFICATION;
import static no.torteno.korona.computation.ModuleCategory.REMOVES_DATAGRAM;

import java.util.Set;

import no.torteno.korona.computation.ModuleCategory;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.promus.bottomdetect.BottomDetectionModule;
import no.torteno.promus.bottomdetect.CloneDep1ToDep0Module;
import no.torteno.promus.bottomdetect.RemoveDep0Module;
import no.torteno.promus.plugin.modules.processing.DataReductionModule;
import no.torteno.promus.plugin.modules.processing.EchoLineExtractorModule;
import no.torteno.promus.plugin.modules.processing.ThresholdEchoLineExtractorModule;
import no.torteno.promus.beamgrid.BottomVisualizer;
import no.torteno.promus.beamgrid.BeamGridModule;
import no.torteno.promus.beamgrid.SectionGridModule;
import no.torteno.promus.core.modules.stats.PingStatsModule;
import no.torteno.promus.core.modules.spike.SimpleSpikeModule;
import no.torteno.promus.core.modules.spike.TimeSpikeModule;
import no.torteno.promus.core.modules.spike.WindowMedianSpikeModule;
import no.torteno.promus.transducerdepth.TransducerDepthModule;
import no.torteno.promus.phantom.PhantomBeamModule;
import no.torteno.promus.beamcluster.ClusterModule;
import no.torteno.promus.core.modules.smoothing.BeamSmootherModule;
import no.torteno.promus.core.modules.pingfilter.BeamFileOutputModule;
import no.torteno.promus.core.modules.pingfilter.ChannelCopyModule;
import no.torteno.promus.core.modules.pingfilter.NoiseEstimateModule;
import no.torteno.promus.core.modules.pingfilter.SampleCountModule;
import no.torteno.promus.korona.common.PromusHelp;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.help.HelpSystemHelpSet;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

public final class PromusModulePlugin extends ModulePlugin {

    /**
     * Package-private, so the plugin is created inside this package.
     * PromusModuleService.createPlugin builds it only after its availability check passes. The
     * Name matches the one PromusModuleService passes to its own superclass.
     */
    PromusModulePlugin() {
        super(new Name("Promus", "PROMUS"));
    }

    @Override
    public HelpSystemHelpSet getHelpSet() {
        // Returns a shared constant, so every call yields the same help set object.
        return PromusHelp.HELP_SET;
    }

    @Override
    public void addModuleInfos(final ModuleInfoCollector result) {
        // Groups are filled in the order written, and within a chain each add registers under the
        // group named just before it. The registered Name often differs from the class name:
        // PingStatsModule appears as PromusBadPingsModule and BeamGridModule as
        // TopDownGridFillerModule. Renaming a class therefore leaves its registered name
        // unchanged.
        result
                .group("Bottom")
                .add(BottomDetectionModule.class,
                        new Name("DepthModulePromus", "Depth module PROMUS"),
                        Set.of(ADDS_DATAGRAM),
                        "Module for depth")
                .add(CloneDep1ToDep0Module.class,
                        new Name("CloneDep1ToDep0", "Clone dep1 to dep0"),
                        Set.of(ADDS_DATAGRAM),
                        "Clones a given dep1 datagram to a dep0 datagram")
                .add(RemoveDep0Module.class,
                        new Name("RemoveDep0", "Remove dep0"),
                        Set.of(REMOVES_DATAGRAM),
                        "Removes a single dep0 datagram from a ping");

        // All three compression entries are flagged MODIFIES_DATA only, so none of them declares
        // adding or removing a datagram.
        result.group("Compression")
                .add(EchoLineExtractorModule.class,
                        new Name("EchoLineExtractor", "Echo line extractor"),
                        Set.of(MODIFIES_DATA),
                        "Echo line extractor")
                .add(ThresholdEchoLineExtractorModule.class,
                        new Name("ThresholdEchoLineExtractor", "Threshold echo line extractor"),
                        Set.of(MODIFIES_DATA),
                        "Threshold echo line extractor")
                .add(DataReductionModule.class,
                        new Name("DataReductionPromus", "Data reduction PROMUS"),
                        Set.of(MODIFIES_DATA),
                        "Module for deleting parts of the data");

        // ModuleCategory.NO_MODIFICATION is the same constant as the statically imported
        // NO_MODIFICATION used in the Test group, so all three display entries declare that they
        // change nothing.
        result.group("Display")
                .add(BottomVisualizer.class,
                        new Name("Display3DModule", "Display 3D"),
                        Set.of(ModuleCategory.NO_MODIFICATION),
                        "Display 3D")
                .add(BeamGridModule.class,
                        new Name("TopDownGridFillerModule", "Top-down grid filler"),
                        Set.of(ModuleCategory.NO_MODIFICATION),
                        "Top-down grid filler")
                .add(SectionGridModule.class,
                        new Name("VerticalSectionGridFillerModule", "Vertical section grid filler"),
                        Set.of(ModuleCategory.NO_MODIFICATION),
                        "Vertical section grid filler");

        // A single entry, flagged as adding a datagram rather than altering data.
        result.group("Misc")
                .add(PingStatsModule.class,
                        new Name("PromusBadPingsModule", "Bad pings"),
                        Set.of(ModuleCategory.ADDS_DATAGRAM),
                        "Detects bad pings based on computed parameters");

        // All three spike filters share MODIFIES_DATA and differ only in class, name and
        // description.
        result.group("Noise")
                .add(SimpleSpikeModule.class,
                        new Name("SpatialSpikeFilterModule", "Spatial spike filter"),
                        Set.of(MODIFIES_DATA),
                        "Spatial spike filter")
                .add(TimeSpikeModule.class,
                        new Name("TemporalSpikeFilterModule", "Temporal spike filter"),
                        Set.of(MODIFIES_DATA),
                        "Temporal spike filter")
                .add(WindowMedianSpikeModule.class,
                        new Name("MedianSpikeFilterModule", "Median spike filter"),
                        Set.of(MODIFIES_DATA),
                        "Median spike filter");

        result.group("Offset")
                .add(TransducerDepthModule.class,
                        new Name("TransducerDepthModule", "Transducer depth"),
                        Set.of(MODIFIES_DATA),
                        "Module for transducer depth correction");

        // The only entry with two categories, declaring that it changes both channels and data.
        result.group("Phantom")
                .add(PhantomBeamModule.class,
                        new Name("PhantomModule", "Phantom generator"),
                        Set.of(MODIFIES_CHANNELS, MODIFIES_DATA),
                        "Generates phantom echograms from MS70 data");

        // Flagged as adding a datagram, like the bottom detection entries.
        result.group("Region")
                .add(ClusterModule.class,
                        new Name("SchoolClusterModule", "School cluster"),
                        Set.of(ADDS_DATAGRAM),
                        "School cluster");

        result.group("Smoothing")
                .add(BeamSmootherModule.class,
                        new Name("BeamSmootherModule", "Beam smoother"),
                        Set.of(MODIFIES_DATA),
                        "Smoothing along beams of PROMUS data");

        // This group mixes categories: the beam writer and sample count change nothing, the noise
        // estimate adds a datagram, and the channel copy changes channels.
        result.group("Test")
                .add(BeamFileOutputModule.class,
                        new Name("BeamWriterModule", "Beam writer"),
                        Set.of(NO_MODIFICATION),
                        "Beam writer")
                .add(SampleCountModule.class,
                        new Name("SampleCountModule", "Sample count"),
                        Set.of(NO_MODIFICATION),
                        "Sample count")
                .add(NoiseEstimateModule.class,
                        new Name("SimpleNoiseQuaModule", "Simple noise quantification"),
                        Set.of(ADDS_DATAGRAM),
                        "Simple noise quantification")
                .add(ChannelCopyModule.class,
                        new Name("ChannelCopyModule", "Channel copy"),
                        Set.of(MODIFIES_CHANNELS),
                        "Channel copy");
    }

    @Override
    public @Nullable VisualizerModule getDefaultVisualizerModule(
            final PingConfiguration config, final @Nullable VisualizerModule current) {
        // Returns null whenever the configuration lacks a BeamGridPingItem, even if current is
        // non-null, so a visualizer is offered only for beam grid data.
        final BeamGridPingItem beamGrid = config.getConfigurationItem(BeamGridPingItem.class);
        if (beamGrid != null) {
            // An existing visualizer is kept as it is, and a new BottomVisualizer is built only
            // when current is null. For example, a beam grid configuration with no current
            // visualizer yields a fresh BottomVisualizer.
            return current != null ? current : new BottomVisualizer();
        }
        return null;
    }

    @Override
    public String getModuleConfigurationSubDirName() {
        // A fixed folder name, the same for every configuration.
        return "PromusModuleSetup";
    }
}
