/*
 * Streams the schools that overlap the current interpretation ping range into one JSON document.
 * The document has an "info" object with the unit of each exported parameter, then a "schools"
 * array. Each school gets one object holding its all-ping values and a list of per-ping values
 * keyed by time. doExport registers the output file and then hands off to the streaming override.
 * That override converts the ping range, filters and sorts the schools, and writes them through a
 * Jackson generator while counting progress and checking for cancellation. writeUnits is shared by
 * the all-ping and per-ping sections, so grouping and field naming match in both.
 */
package no.torteno.prombe.lsss.engine.export;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.StreamingExporter;
import no.torteno.lsss.framework.export.pojo.ExportInfo;
import no.torteno.prombe.lsss.LsssContext;
import no.torteno.prombe.lsss.engine.EngineContext;
import no.torteno.prombe.lsss.engine.parameter.ExportGroup;
import no.torteno.prombe.lsss.engine.parameter.ExportRow;
import no.torteno.prombe.lsss.engine.parameter.ExportSchema;
import no.torteno.prombe.lsss.engine.parameter.ExportValues;
import no.torteno.prombe.lsss.engine.parameter.ParameterBinding;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.misc.JsonWriter;
import no.torteno.tools.parameter.Name;

public final class SchoolExporter extends StreamingExporter {

    /**
     * Taken once from the LSSS context and read at export time for the engine set and the survey's
     * range converter.
     */
    private final EngineContext engine;

    public SchoolExporter(LsssContext lsss) {
        super(lsss,
                new Name("PrombeSchoolExport", "PROMBE schools"),
                "PROMBE schools in current ping range");
        this.engine = lsss.getEngine();
    }

    @Override
    protected void doExport(AsyncHandle handle, ProgressHandler progress) {
        ExportFile schoolsFile = new ExportFile(getName().persistentName(), ".json");
        // Registers the single JSON output with the base exporter before any content is written to
        // it.
        initExportFiles("", schoolsFile);

        exportToStream(handle, progress, schoolsFile);
    }

    @Override
    public void exportToStream(AsyncHandle handle, ProgressHandler progress, OutputStream output, ObjectWriter objectWriter) {
        PingRange pingRange = getLSSS().getInterpretationSettings().getPingRange();
        // An empty ping range writes nothing at all, not even the enclosing object.
        if (pingRange.isEmpty()) {
            return;
        }
        EngineSet engineSet = engine.getEngineSet();
        // Schools are tested against this converted range, not against the LSSS range itself.
        PingRange exportPingRange = engine.getSurveyContext().getRangeConverter().lsssToClosestOther(pingRange);

        // try-with-resources closes the generator on every exit, including the early returns
        // below. IOException is rethrown unchecked because this override declares no checked
        // exceptions.
        try (JsonGenerator jsonOut = objectWriter.createGenerator(output)) {
            jsonOut.writeStartObject();
            jsonOut.writeObjectField("info", buildInfo(engineSet.getSchema()));
            jsonOut.writeFieldName("schools");
            jsonOut.writeStartArray();
            JsonWriter jsonWriter = new JsonWriter(jsonOut);
            // Filtering and sorting happen before writing, so the number of schools is known and
            // can be used as the progress total.
            List<PingSample> samples = engineSet.getSchools().stream()
                    .filter(sample -> exportPingRange.intersects(sample.getRange()))
                    .sorted(EngineSet.sortOrder())
                    .toList();
            Listener progressIncrementListener = progress.asCountingListener(samples.size());
            for (PingSample sample : samples) {
                // Returning here still closes the generator, but the schools array and the root
                // object are never ended.
                if (handle.isCancelled()) {
                    return;
                }
                progressIncrementListener.listen();

                ExportRow row = sample.getExportRow();
                // Each school is written as {"parameters": {"allPings": {...}, "perPing":
                // [{"time": ..., ...}, ...]}}.
                jsonWriter.writeObject(() -> {
                    jsonWriter.writeObjectField("parameters", () -> {
                        jsonWriter.writeObjectField("allPings", () -> {
                            writeUnits(jsonOut, engineSet.getSchema().getAllPingGroups(), row.geometry);
                        });
                        jsonWriter.writeArrayField("perPing", row.perPing.entrySet(), entry -> {
                            jsonWriter.writeObject(() -> {
                                // Instant.toString gives ISO-8601 UTC text for the ping time.
                                jsonOut.writeStringField("time", entry.getKey().getInstant().toString());
                                writeUnits(jsonOut, engineSet.getSchema().getPerPingGroups(), entry.getValue());
                            });
                        });
                    });
                });
            }
            jsonOut.writeEndArray();
            jsonOut.writeEndObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Puts every binding's persistent name and the formal name of its unit into info.units,
     * walking the all-ping groups and then the per-ping groups. A name that appears in more than
     * one group is put again by the later group.
     */
    private ExportInfo buildInfo(ExportSchema schema) {
        ExportInfo info = new ExportInfo("2.3.0", getName().persistentName());
        java.util.function.Consumer<ExportGroup<?>> fillUnits = group -> {
            group.getBindings().forEach(binding -> {
                info.units.put(binding.getPersistentName(), binding.getUnit().formalName());
            });
        };
        schema.getAllPingGroups().forEach(fillUnits);
        schema.getPerPingGroups().forEach(fillUnits);
        return info;
    }

    /**
     * Writes each binding's JSON value as a field of the object that is already open on the
     * generator. A non-flat group is nested under its own persistent name, while a flat group
     * writes its fields straight into the parent. For example, binding "depth" gives "depth": ...
     * in a flat group but "g": {"depth": ...} in a non-flat group named "g".
     */
    private static <C extends ExportValues> void writeUnits(JsonGenerator jsonOut, List<? extends ExportGroup<C>> groups, C values) {
        try {
            for (ExportGroup<?> group : groups) {
                if (!group.isFlat()) {
                    jsonOut.writeObjectFieldStart(group.getName().persistentName());
                }
                for (ParameterBinding<?, ?> binding : group.getBindings()) {
                    jsonOut.writeFieldName(binding.getPersistentName());
                    jsonOut.writeTree(binding.toJson(values));
                }
                if (!group.isFlat()) {
                    jsonOut.writeEndObject();
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
