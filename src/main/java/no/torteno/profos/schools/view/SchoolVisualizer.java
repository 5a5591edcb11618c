/*
 * Builds and shows an item visualizer over the manager's schools. Each feature reads one aspect
 * value from a school: seven features are shared, and two more depend on the beam mode. The class
 * also serves as the visualizer's item container, so items come from the manager's schools and
 * selection is read from and written back to the manager's selection. The visualizer refreshes on
 * the manager's changes, school updates and selection changes, but only while its component is
 * showing.
 */
package no.torteno.profos.schools.view;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.profos.data.SonarFile;
import no.torteno.profos.settings.ProfosPreferences;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.aspects.area.MeanAreaAspect;
import no.torteno.school.beamsize.MeanBeamSizeProcessor;
import no.torteno.school.depth.DepthMeanOutput;
import no.torteno.school.motion.MotionNode;
import no.torteno.school.pings.PingCountProcessor;
import no.torteno.school.sizemean.MeanSizeStep;
import no.torteno.school.meansv.MeanSvStep;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.WhenShowingListening;
import no.torteno.tools.visualizer.ItemContainer;
import no.torteno.tools.visualizer.ItemFeature;
import no.torteno.tools.visualizer.ItemVisualizer;

public final class SchoolVisualizer implements ItemContainer<School> {
    private final SchoolManager model;

    public SchoolVisualizer(SchoolManager schoolModel, Component parent) {
        this.model = schoolModel;
        // Measured values use two decimals; the ping count uses none.
        DecimalFormat decimalFormat = Utils.createDecimalFormat("0.00");
        DecimalFormat fixedFormat = Utils.createDecimalFormat("0");
        List<ItemFeature<School>> features = new ArrayList<>();
        features.add(new ItemFeature.Number<>("Area", Unit.METER_2,
                s -> s.getAspect(MeanAreaAspect.class).getMean(),
                decimalFormat));
        features.add(new ItemFeature.Number<>("Depth", Unit.METER,
                s -> s.getAspect(DepthMeanOutput.class).getMean(),
                decimalFormat));
        features.add(new ItemFeature.Number<>("Heading", Unit.DEGREES,
                s -> s.getAspect(MotionNode.class).getHeading(),
                decimalFormat));
        features.add(new ItemFeature.Number<>("Pings", Unit.COUNT,
                s -> s.getAspect(PingCountProcessor.class).getPingCount(),
                fixedFormat));
        features.add(new ItemFeature.Number<>("Speed", Unit.METER_PER_SECOND,
                s -> s.getAspect(MotionNode.class).getSpeed(),
                decimalFormat));
        features.add(new ItemFeature.Number<>("Sv", Unit.DB,
                s -> s.getAspect(MeanSvStep.class).getMeanSv(),
                decimalFormat));
        features.add(ItemFeature.Time.fromMillis("Time", Unit.UTC,
                SchoolVisualizer::getSchoolTime,
                Utils.createUTCDateTimeFormatter("yyyy-MM-dd HH:mm:ss")));
        // Omni schools get sizes along the beam and along the ring, vertical schools get height
        // and width, and any other mode adds nothing.
        switch (schoolModel.getSurvey()) {
            case OMNI -> {
                features.add(new ItemFeature.Number<>("AlongBeamSize", Unit.METER,
                        s -> s.getAspect(MeanBeamSizeProcessor.class).getMeanBeamSize(),
                        decimalFormat));
                features.add(new ItemFeature.Number<>("AlongRingSize", Unit.METER,
                        s -> s.getAspect(MeanBeamSizeProcessor.class).getMeanRingSize(),
                        decimalFormat));
            }
            case VERTICAL -> {
                features.add(new ItemFeature.Number<>("Height", Unit.METER,
                        s -> s.getAspect(MeanSizeStep.class).getMeanHeight(),
                        decimalFormat));
                features.add(new ItemFeature.Number<>("Width", Unit.METER,
                        s -> s.getAspect(MeanSizeStep.class).getMeanWidth(),
                        decimalFormat));
            }
            default -> {
            }
        }
        // The visualizer stores its preferences under the node "SchoolVisualizerDialog".
        ItemVisualizer visualizer = new ItemVisualizer(features, this,
                ProfosPreferences.node("SchoolVisualizerDialog"));
        // All three event sources feed one callback that is coalesced onto a later GUI turn, so a
        // burst of events triggers one update.
        WhenShowingListening.connect(visualizer.getComponent(),
                List.of(schoolModel.getChanges(),
                        schoolModel.getSchoolUpdates(),
                        schoolModel.getSelection().getChanges()),
                GuiListeners.coalescingLater((Runnable) visualizer::update));
        visualizer.show(parent, "PROFOS schools");
    }

    private static long getSchoolTime(School school) {
        // Uses the time of the mask's first key, or 0 when that ping has no index.
        SonarFile firstPingId = school.getMask().getMasks().firstKey();
        PingIndex pingIndex = firstPingId.getPingIndex();
        return (pingIndex != null) ? pingIndex.getTimeInMillis() : 0L;
    }

    @Override
    public Collection<School> getAllItems() {
        return model.getSchools();
    }

    @Override
    public Set<School> getSelectedItems() {
        return model.getSelection().getSelectedSchools();
    }

    @Override
    public void setSelectedItems(Set<School> items) {
        // Selecting schools also selects each one's full set of mask pings as segments and clears
        // the selected versions, so the selection covers whole schools.
        model.getSelection().setSchools(items);
        model.getSelection().setSegments(
                items.stream().collect(Collectors.toMap(
                        Function.identity(),
                        s -> s.getMask().getMasks().keySet())));
        model.getSelection().setVersions(Set.of());
    }

}
