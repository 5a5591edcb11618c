/*
 * Exports the PROMBE schools whose ping ranges meet the current LSSS ping range as one JSON
 * document. It holds an "info" object, with an export version and a unit for each parameter
 * column, and a "schools" array. Each school entry has its whole-school parameter values and a
 * per-ping list keyed by time. The LSSS range is first converted into the engine's own ping
 * indexes before schools are filtered and ordered with SchoolManager.schoolOrder. Progress
 * advances once per school, and cancellation is checked before each one.
 */
package no.torteno.prombe.lsss.engine.output;

import java.io.OutputStream;
import java.util.List;
import java.util.function.Consumer;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.StreamingExporter;
import no.torteno.lsss.framework.export.pojo.ExportInfo;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.export.ParameterExporter;
import no.torteno.prombe.lsss.engine.export.ParameterGroup;
import no.torteno.prombe.lsss.engine.export.ParameterValue;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.misc.JsonWriter;
import no.torteno.tools.parameter.Name;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.ObjectWriter;

public final class SchoolExporter extends StreamingExporter {

	private final PrombeEngine schoolEngine;

	public SchoolExporter(PrombePlugin plugin) {
		super(plugin,
				new Name("PrombeSchoolExport", "PROMBE schools"),
				"PROMBE schools in current ping range");

		this.schoolEngine = plugin.getEngine();
	}

	@Override
	protected void doExport(AsyncHandle handle, ProgressHandler progress) {
		ExportFile file = new ExportFile(getName().persistentName(), ".json");
		// The export files must be set up before exportToStream writes to them.
		initExportFiles("", file);
		exportToStream(handle, progress, file);
	}

	@Override
	public void exportToStream(AsyncHandle handle, ProgressHandler handler, OutputStream stream, ObjectWriter writer) {
		var pingRange = getLSSS().getInterpretationSettings().getPingRange();
		// An empty ping range writes nothing at all, not even an empty JSON object.
		if (pingRange.isEmpty()) return;

		SchoolManager m = schoolEngine.getTransducerRegistry();
		// Schools store ranges in the engine's index space, so the LSSS selection is mapped to the
		// closest matching indexes there.
		PingRange toRange = schoolEngine.getPingData().getIndexConverter().lsssToClosestOther(pingRange);

		try (JsonGenerator gen = writer.createGenerator(stream)) {
			gen.writeStartObject();

			var info = createExportInfo(m.getContext());
			gen.writePOJOProperty("info", info);

			gen.writeName("schools");
			gen.writeStartArray();

			final var w = new JsonWriter(gen);

			var schools = m.getSchools()
					.stream()
					.filter(s -> toRange.intersects(s.getPingRange()))
					.sorted(SchoolManager.schoolOrder())
					.toList();

			var listener = handler.asCountingListener(schools.size());
			for (var school : schools) {
				// Cancelling returns at once, so the closing array and object are never written;
				// the try block still closes the generator.
				if (handle.isCancelled()) return;
				listener.listen();

				var values = school.getSettings();
				// Each school becomes
				// {"parameters":{"allPings":{...},"perPing":[{"time":...,...}]}}, with the
				// per-ping entries in the map's iteration order.
				w.writeObject(() -> w.writeObjectField("parameters", () -> {
					w.writeObjectField("allPings", () -> writeSections(gen, m.getContext().getColumns(), values.parameterValues));
					w.writeArrayField("perPing", values.pingValues.entrySet(), e -> w.writeObject(() -> {
						// Times are written as ISO-8601 instant strings via Instant.toString.
						gen.writeStringProperty("time", e.getKey().getInstant().toString());

						var pingValues = e.getValue();
						writeSections(gen, m.getContext().getPingColumns(), pingValues);
					}));
				}));
			}

			gen.writeEndArray();
			gen.writeEndObject();
		}
	}

	private ExportInfo createExportInfo(ParameterExporter context) {
		// The export format version is written into the info block of the file.
		ExportInfo info = new ExportInfo("2.3.0", getName().persistentName());
		Consumer<ParameterGroup<?>> add = g -> g.getColumns().forEach(c -> {
			// Units are keyed by column persistent name; a column name shared between the
			// whole-school and per-ping groups keeps the unit seen last.
			info.units.put(c.getPersistentName(), c.getUnit().formalName());
		});
		context.getColumns().forEach(add);
		context.getPingColumns().forEach(add);
		return info;
	}

	private static <C extends ParameterValue> void writeSections(JsonGenerator gen, List<? extends ParameterGroup<C>> groups, C values) {
		for (var group : groups) {
			// Top-level groups write their columns straight into the enclosing object; other
			// groups get a nested object named after the group.
			if (!group.isTopLevel()) gen.writeObjectPropertyStart(group.getGroupName().persistentName());

			for (var column : group.getColumns()) {
				gen.writeName(column.getPersistentName());
				var value = column.toJson(values);
				// Each column builds its own JSON tree from the whole value object, so it picks
				// out its own field.
				gen.writeTree(value);
			}

			if (!group.isTopLevel()) gen.writeEndObject();
		}
	}
}
