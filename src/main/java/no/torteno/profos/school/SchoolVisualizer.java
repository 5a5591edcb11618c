/*
 * Opens an item visualizer window that lists every school of a collection with numeric and time
 * features, and keeps the window in sync with the collection. The constructor builds the feature
 * list, with size features that depend on the collection type. It then wires change, computation
 * and selection events to a coalesced refresh that runs only while the window is showing. The
 * visualizer reads items and selection back through this class as its ItemContainer, and
 * selections made in the window are written into the collection's selection.
 */
package no.torteno.profos.school;

import java.awt.Component;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.profos.data.resources.Messages;
import no.torteno.profos.schools.School;
import no.torteno.profos.schools.SchoolCollection;
import no.torteno.profos.schools.attributes.area.AreaAttribute;
import no.torteno.profos.schools.attributes.box.size.BoxSizeAttribute;
import no.torteno.profos.schools.attributes.depth.DepthAttribute;
import no.torteno.profos.schools.attributes.motion.MotionAttribute;
import no.torteno.profos.schools.attributes.pings.PingCountAttribute;
import no.torteno.profos.schools.attributes.ring.size.RingSizeAttribute;
import no.torteno.profos.schools.attributes.sv.SvAttribute;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.WhenShowingListening;
import no.torteno.tools.visualizer.ItemContainer;
import no.torteno.tools.visualizer.ItemFeature;
import no.torteno.tools.visualizer.ItemVisualizer;

/** For school visualization. */
public final class SchoolVisualizer implements ItemContainer<School> {
    private final SchoolCollection schools;

    /** For providing school data for visualization. */
    public SchoolVisualizer(SchoolCollection schools, Component component) {
        this.schools = schools;

        // Measured values get two decimals and ping counts get none.
        DecimalFormat format = Utils.createDecimalFormat("0.00");
        DecimalFormat countFormat = Utils.createDecimalFormat("0");
        List<ItemFeature<School, ?>> items = new ArrayList<>();

        items.add(new ItemFeature.Number<>("Area", Unit.METER_2, s -> s.getAttribute(AreaAttribute.class).getArea(), format));
        items.add(new ItemFeature.Number<>("Depth", Unit.METER, s -> s.getAttribute(DepthAttribute.class).getDepth(), format));
        items.add(new ItemFeature.Number<>("Heading", Unit.DEGREES, s -> s.getAttribute(MotionAttribute.class).getHeading(), format));
        items.add(new ItemFeature.Number<>("Pings", Unit.COUNT, s -> s.getAttribute(PingCountAttribute.class).getCount(), countFormat));
        items.add(new ItemFeature.Number<>("Speed", Unit.METER_PER_SECOND, s -> s.getAttribute(MotionAttribute.class).getSpeed(), format));
        items.add(new ItemFeature.Number<>("Sv", Unit.DB, s -> s.getAttribute(SvAttribute.class).getSv(), format));
        // The time is taken from the school's first ping; see pingTimeMillis.
        items.add(ItemFeature.Time.fromMillis("Time", Unit.UTC, SchoolVisualizer::pingTimeMillis, Utils.createUTCDateTimeFormatter("yyyy-MM-dd HH:mm:ss")));

        // Ring schools get along-beam and along-ring sizes, and box schools get height and width.
        // Any other type shows only the common features.
        switch (schools.getType()) {
            case RING:
                items.add(new ItemFeature.Number<>("AlongBeamSize", Unit.METER, s -> s.getAttribute(RingSizeAttribute.class).getAlongBeamSize(), format));
                items.add(new ItemFeature.Number<>("AlongRingSize", Unit.METER, s -> s.getAttribute(RingSizeAttribute.class).getAlongRingSize(), format));
                break;
            case BOX:
                items.add(new ItemFeature.Number<>("Height", Unit.METER, s -> s.getAttribute(BoxSizeAttribute.class).getHeight(), format));
                items.add(new ItemFeature.Number<>("Width", Unit.METER, s -> s.getAttribute(BoxSizeAttribute.class).getWidth(), format));
                break;
            default:
                break;
        }

        ItemVisualizer visualizer = new ItemVisualizer(items, this, Messages.get("SchoolVisualizerDialog"));

        // Listening is active only while the component is showing, and bursts of events are merged
        // into one later update.
        WhenShowingListening.connect(
                visualizer.getComponent(),
                List.of(schools.getChangeSource(), schools.getComputationSource(), schools.getSelection().getChangeSource()),
                GuiListeners.coalescingLater((Runnable) visualizer::update));
        // The window is shown at once, so constructing this object is enough to open it.
        visualizer.show(component, "PROFOS schools");
    }

    private static long pingTimeMillis(School s) {
        // Uses the first ping key of the current state. When that ping has no index, the time
        // falls back to 0, which the UTC formatter shows as the epoch.
        PingIndex index = s.getCurrentState().getPings().firstKey().getPingIndex();

        return (index != null) ? index.getTimeInMillis() : 0L;
    }

    @Override
    public Collection<School> getAllItems() {
        return schools.getAll();
    }

    @Override
    public Set<School> getSelectedItems() {
        return schools.getSelection().getSelectedSchools();
    }

    @Override
    public void setSelectedItems(Set<School> selected) {
        // Selecting schools here also selects all of their current pings as centers and clears the
        // sample selection, so the three parts of the selection agree with the window.
        schools.getSelection().setSelectedSchools(selected);
        schools.getSelection().setSelectedCenters(selected.stream()
                .collect(Collectors.toMap(Function.identity(), s -> s.getCurrentState().getPings().keySet())));
        schools.getSelection().setSelectedSamples(Set.of());
    }
}
