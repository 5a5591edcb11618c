/*
 * Computes a school's parameters and converts them to and from XML. compute walks the school's
 * ping masks once: per-ping calculators fill a RangeValues entry for each ping, and each column
 * group's accumulator collects ping contributions. finish then writes whole-school values into a
 * ParameterResult, which is stored on the school. schedule queues this work on an executor keyed
 * by school, and activePings, shared with a change listener, lets a queued task skip schools that
 * were removed or already computed. toXml and fromXml mirror each other through group and column
 * persistent names.
 */
package no.torteno.prombe.lsss.engine.export;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.prombe.lsss.engine.output.BeamMaskSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.export.columns.BoxGroup;
import no.torteno.prombe.lsss.engine.export.columns.ColumnGroup;
import no.torteno.prombe.lsss.engine.export.columns.DepthGroup;
import no.torteno.prombe.lsss.engine.export.columns.DistributionGroup;
import no.torteno.prombe.lsss.engine.export.columns.PingAccumulator;
import no.torteno.prombe.lsss.engine.export.columns.SurfaceGroup;
import no.torteno.prombe.lsss.engine.export.columns.VolumeParameter;
import no.torteno.prombe.lsss.engine.export.pings.DepthParameter;
import no.torteno.prombe.lsss.engine.export.pings.ParameterCalculator;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.MultiSerialExecutor;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public final class ParameterExporter {
    private final EngineContext context;
    private final SchoolManager host;

    private final List<ColumnGroup> columns;
    private final List<ParameterCalculator> pingColumns;

    private final MultiSerialExecutor executor = new MultiSerialExecutor(Exec.LONG_RUNNING_THREAD_POOL);
    /**
     * Concurrent key set, because schedule, the executor task and the change listener all touch
     * it.
     */
    private final Set<School> activePings = ConcurrentHashMap.newKeySet();

    public ParameterExporter(EngineContext context, SchoolManager host) {
        this.context = context;
        this.host = host;

        // List order sets the order in which accumulators are created and finished, and the
        // element order under allPings.
        columns = List.of(
                new DepthGroup(),
                new BoxGroup(),
                new SurfaceGroup(),
                new VolumeParameter(),
                new DistributionGroup()
        );

        pingColumns = List.of(
                new DepthParameter()
        );

        // When the school set changes, pending entries for schools that are gone are dropped, so
        // their queued tasks return without computing.
        host.getChangeManager().addListener(() -> activePings.retainAll(host.getSchools()));
    }

    public List<ColumnGroup> getColumns() {
        return columns;
    }

    public List<ParameterCalculator> getPingColumns() {
        return pingColumns;
    }

    /**
     * The school is marked before queuing. If schedule is called twice before a run, two tasks are
     * queued but the set holds the school once, so the first task computes and the second finds
     * nothing to remove and returns.
     */
    public void schedule(School school) {
        activePings.add(school);
        executor.execute(school, () -> runScheduled(school));
    }

    private void runScheduled(School school) {
        if (!activePings.remove(school)) {
            return;
        }

        // Scheduled runs always notify listeners.
        compute(school, true);
    }

    public void compute(School school, boolean callCallbacks) {
        DataFileSet dataFileSet = context.getDataFileSet();

        // Fresh accumulators are built for every call, so no accumulated state carries over
        // between computations.
        List<PingAccumulator> accumulators = columns.stream()
                .map(column -> column.createAccumulator(context, school))
                .toList();

        ParameterResult result = new ParameterResult();
        // Every visited ping gets a RangeValues entry, even one without a steering item. Such
        // pings keep an empty range and are skipped by the calculators and accumulators.
        BiConsumer<? super PingIndex, ? super BeamMaskSet> action = (pingIndex, masks) -> {
            RangeValues pingValues = new RangeValues();
            result.pingValues.put(pingIndex, pingValues);

            Ping ping = dataFileSet.getPing(pingIndex);
            SteeringPingItem beamAngles = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
            if (beamAngles == null) {
                return;
            }
            pingColumns.forEach(column -> column.calculate(school, masks, dataFileSet, beamAngles, ping, pingValues));

            // Ping width in meters weights each ping's contribution in the accumulators.
            double pingWidth = DataUtils.getPingWidthMeters(dataFileSet, pingIndex);
            accumulators.forEach(accumulator -> accumulator.accumulatePing(beamAngles, ping, masks, pingWidth));
        };
        // Pings are visited in the key order of the mask map. SurfaceAccumulator depends on this
        // order, because it compares each ping with the one visited before it.
        school.getMask().getMasks().forEach(action);

        // finish runs only after all pings, so RangeAccumulator can union the per-ping ranges
        // already stored in result.
        accumulators.forEach(accumulator -> accumulator.finish(result));
        result.complete = true;

        // The result replaces the school's settings. Listeners hear about it only when
        // callCallbacks is true.
        school.setSettings(result);
        if (callCallbacks) {
            host.getArgChangeManager().notifyListeners(school);
        }
    }

    /**
     * Writes whole-school values under allPings, and one ping element per entry under perPing,
     * keyed by the ping's NT date as a decimal string.
     */
    public Element toXml(ParameterResult result) {
        Element xml = DocumentHelper.createElement("parameters");
        appendValues(xml.addElement("allPings"), columns, result.parameterValues);

        Element pings = xml.addElement("perPing");
        result.pingValues.forEach((pingIndex, pingValues) -> {
            Element pingXml = pings.addElement("ping").addAttribute("ntDate", Long.toString(pingIndex.getNTDate()));
            appendValues(pingXml, pingColumns, pingValues);
        });

        return xml;
    }

    private static <C extends ParameterValue> void appendValues(
            Element parent,
            List<? extends ParameterGroup<C>> groups,
            C values
    ) {
        groups.forEach(group -> {
            // Top-level groups write their columns straight into the parent; other groups get a
            // wrapping element named after the group. For example, depth lands at allPings/depth
            // and the box columns at allPings/box/longitude and so on.
            Element groupXml = group.isTopLevel() ? parent : parent.addElement(group.getGroupName().persistentName());
            group.getColumns().forEach(column -> column.writeXml(groupXml.addElement(column.getPersistentName()), values));
        });
    }

    /**
     * Reverses toXml. A per-ping entry whose date maps to no ping in the current data set is
     * dropped without marking the result incomplete.
     */
    public ParameterResult fromXml(Element xml) {
        DataFileSet dataFileSet = context.getDataFileSet();
        ParameterResult result = new ParameterResult();

        Element allPings = xml.element("allPings");
        // AtomicBoolean, so the lambdas in readValues can flag a missing group or column element.
        AtomicBoolean incomplete = new AtomicBoolean();
        readValues(allPings, columns, result.parameterValues, incomplete);

        Element pings = xml.element("perPing");
        pings.elements().forEach(pingXml -> {
            long ntDate = Long.parseLong(pingXml.attributeValue("ntDate"));
            // The stored NT date is converted to a time value and resolved to the ping that
            // contains it.
            PingIndex pingIndex = dataFileSet.getContainingPingIndex(
                    PingMapping.ntDateToTimeValue(ntDate),
                    PingMapping.TIME
            );
            if (pingIndex == null) {
                return;
            }

            RangeValues pingValues = new RangeValues();
            result.pingValues.put(pingIndex, pingValues);
            readValues(pingXml, pingColumns, pingValues, incomplete);
        });

        // complete is false when any expected group or column element was absent; columns that
        // were present are still read.
        result.complete = !incomplete.get();
        return result;
    }

    private static <C extends ParameterValue> void readValues(
            Element parent,
            List<? extends ParameterGroup<C>> groups,
            C values,
            AtomicBoolean incomplete
    ) {
        groups.forEach(group -> {
            // Uses the same top-level rule as appendValues, so reading finds exactly the elements
            // that writing produced.
            Element groupXml = group.isTopLevel() ? parent : parent.element(group.getGroupName().persistentName());
            if (groupXml == null) {
                incomplete.set(true);
                return;
            }
            group.getColumns().forEach(column -> {
                Element columnXml = groupXml.element(column.getPersistentName());
                if (columnXml == null) {
                    incomplete.set(true);
                    return;
                }
                column.readXml(columnXml, values);
            });
        });
    }
}
