/*
 * Holds the fixed, ordered definition lists for each beam mode: one list for school-wide aspects
 * and one for per-ping aspects. Exactly two registries are built, as static fields when the class
 * loads. forType hands out the matching one, so every caller for a mode shares the same definition
 * instances. The two modes differ only in the last entry of each list, the size definition.
 * Containers such as AllPingsAspects and PerPingAspects create their aspects from these lists in
 * list order.
 */
package no.torteno.aspects;

import java.util.List;

import no.torteno.profos.data.BeamMode;
import no.torteno.aspects.area.AreaAspectDefinition;
import no.torteno.aspects.area.AreaPerPingAspectDefinition;
import no.torteno.school.bounding.BeamBoxFactory;
import no.torteno.school.bounding.BoxFactory;
import no.torteno.school.depth.CenterFactory;
import no.torteno.school.depth.DepthMeanFactory;
import no.torteno.school.file.FileSection;
import no.torteno.school.id.IdRecordSection;
import no.torteno.school.id.IdSection;
import no.torteno.school.id.MatchingIdSection;
import no.torteno.school.info.InfoSection;
import no.torteno.school.meansv.DepthWeightedSvFactory;
import no.torteno.school.meansv.MeanSvFactory;
import no.torteno.school.motion.MotionSection;
import no.torteno.school.beamsize.OmniSizeDescriptor;
import no.torteno.school.beamsize.OmniSizeTask;
import no.torteno.school.pings.PingCountDescriptor;
import no.torteno.school.sizemean.MeanSizeFactory;
import no.torteno.school.sizemean.SizeEstimateFactory;
import no.torteno.school.timestamp.TimeCalculatorDescriptor;
import no.torteno.school.timestamp.TimeDescriptor;

public final class AspectRegistry {

    private static final AspectRegistry omniRegistry
            = new AspectRegistry(BeamMode.OMNI);
    private static final AspectRegistry standardRegistry
            = new AspectRegistry(BeamMode.VERTICAL);

    private final List<AspectDefinition> aspectDefinitions;

    private final List<PerPingAspectDefinition> perPingDefinitions;

    /**
     * Private, so the two static registries are the only instances.
     */
    private AspectRegistry(BeamMode channel) {
        // List.of makes the list unmodifiable. This order is the order in which containers create
        // aspects and in which Aspects applies them.
        this.aspectDefinitions = List.of(
                new IdSection(),
                new MatchingIdSection(),
                new TimeDescriptor(),
                new BoxFactory(),
                new DepthMeanFactory(),
                new MeanSvFactory(),
                new AreaAspectDefinition(),
                new PingCountDescriptor(),
                new MotionSection(),
                switch (channel) {
                    // Only this entry depends on the mode: OMNI gets the omni size descriptor and
                    // VERTICAL gets the mean-size factory. The switch expression must cover every
                    // BeamMode, so adding a mode will not compile until it is handled here.
                    case OMNI -> new OmniSizeDescriptor();
                    case VERTICAL -> new MeanSizeFactory();
                }
        );

        this.perPingDefinitions = List.of(
                new IdRecordSection(),
                new TimeCalculatorDescriptor(),
                new FileSection(),
                new CenterFactory(),
                new BeamBoxFactory(),
                new DepthWeightedSvFactory(),
                new AreaPerPingAspectDefinition(),
                new InfoSection(),
                switch (channel) {
                    // This is the per-ping counterpart of the mode-dependent size entry above:
                    // OMNI gets the omni size task and VERTICAL gets the size estimate factory.
                    case OMNI -> new OmniSizeTask();
                    case VERTICAL -> new SizeEstimateFactory();
                });
    }

    /**
     * Returns the shared registry for the mode; no new registry is built per call.
     */
    public static AspectRegistry forType(BeamMode channel) {
         return switch (channel) {
            case OMNI -> omniRegistry;
            case VERTICAL -> standardRegistry;
        };
    }

    /**
     * The returned list is unmodifiable, so callers cannot add definitions to it.
     */
    public List<AspectDefinition> getSchoolDefinitions() {
        return aspectDefinitions;
    }

    public List<PerPingAspectDefinition> getPingDefinitions() {
        return perPingDefinitions;
    }
}
