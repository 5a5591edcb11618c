/*
 * Writes one JSON document holding an info header and, for each selected school of the chosen beam
 * mode, its masked sample values per ping and beam. doExport registers a single .json file and
 * streams into it. exportToStream opens a generator, writes the info object, then builds each
 * school through buildSchool and writes it straight away. Progress advances once per masked ping
 * across all selected schools. The async handle is checked between pings and between schools, and
 * cancellation returns before the closing array and object are written. The display sample type
 * decides whether values go into sv or ts.
 */
package no.torteno.profos.export;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.StreamingExporter;
import no.torteno.lsss.framework.export.pojo.ExportInfo;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.export.model.BeamSample;
import no.torteno.profos.export.model.PingSample;
import no.torteno.profos.export.model.SchoolSample;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ObjectParameter;

import tools.jackson.core.JsonGenerator;
import tools.jackson.databind.ObjectWriter;

public final class ProfosSampleExporter extends StreamingExporter {

    /**
     * Beam mode picked by the user, defaulting to OMNI. It selects both the school processor and
     * which ping of each loaded data set is read, and it is recorded in the info parameters.
     */
    private final ObjectParameter<BeamMode> typeParameter = new ObjectParameter<>(new Name("Type"), BeamMode.OMNI, BeamMode.values());
    private final ProfosModule service;

    public ProfosSampleExporter(ProfosPlugin plugin) {
        super(plugin, new Name("ProfosSampleData", "PROFOS sample data"), "Sample data for selected schools");
        this.service = plugin.getService();
    }

    @Override
    protected List<? extends BaseParameter<?>> getSettingsParameters() {
        return List.of(typeParameter);
    }

    @Override
    protected void doExport(AsyncHandle handle, ProgressHandler progressHandler) {
        // One output file, named from the exporter's persistent name with a .json suffix, is
        // registered before streaming into it.
        ExportFile file = new ExportFile(getName().persistentName(), ".json");
        initExportFiles("", file);
        exportToStream(handle, progressHandler, file);
    }

    @Override
    public void exportToStream(AsyncHandle handle, ProgressHandler progressHandler, OutputStream stream, ObjectWriter jacksonWriter) {
        // Try-with-resources closes the generator on every exit, including the early return on
        // cancellation.
        try (JsonGenerator generator = jacksonWriter.createGenerator(stream)) {
            generator.writeStartObject();
            generator.writePOJOProperty("info", buildInfo());
            generator.writeName("schools");
            generator.writeStartArray();
            // The processor for the chosen beam mode owns the school selection, so changing the
            // type exports a different set of schools.
            SchoolManager schools = service.getProcessor(typeParameter.getValue());
            // Sorting by index keeps the order of schools in the output independent of selection
            // order.
            List<School> schoolList = SchoolActions.sortedByIndex(schools.getSelection().getSelectedSchools());
            // The total is the count of masked pings summed over all selected schools, matching
            // one listen() per ping in buildSchool. For example, schools with 3 and 5 masked pings
            // give 8 steps.
            Listener progressListener = progressHandler.asCountingListener(schoolList.stream().mapToLong(school -> {
                return school.getMask().getMasks().size();
            }).sum());
            for (School school : schoolList) {
                SchoolSample sample = buildSchool(school, schools, handle, progressListener);
                // buildSchool may stop partway when cancelled, so its partial result is dropped
                // here rather than written.
                if (handle.isCancelled()) {
                    return;
                }
                generator.writePOJO(sample);
            }
            generator.writeEndArray();
            generator.writeEndObject();
        }
    }

    private ExportInfo buildInfo() {
        // The unit entry for the values follows the display sample type, so it names whichever of
        // sv or ts buildSchool fills.
        ExportInfo info = new ExportInfo("2.1.0", getName().persistentName());
        info.parameters.put(typeParameter.getPersistentName(), typeParameter.getValue());
        info.units.put("sampleDistance", "m");
        EchoType sampleType = service.getSettings().getDisplaySettings().getSampleType().getValue();
        switch (sampleType) {
            case Sv ->
                info.units.put("sv", "dB");
            case TS ->
                info.units.put("ts", "dB re 1 m^2");
        }
        info.comments.add("Beams are numbered starting at 0");
        return info;
    }

    /**
     * Walks the school's mask ping by ping. Each ping is taken from a freshly loaded snapshot,
     * resolved to the chosen beam mode, and skipped when that mode has no ping. A return inside
     * forEach only ends the current ping, so on cancellation the remaining pings are passed over
     * one by one and the caller rechecks the handle.
     */
    private SchoolSample buildSchool(School school, SchoolManager manager, AsyncHandle handle, Listener progressListener) {
        // Read once per school, so every beam of this school fills the same field.
        EchoType sampleType = service.getSettings().getDisplaySettings().getSampleType().getValue();
        SchoolSample result = new SchoolSample(school.getNumber());
        school.getMask().getMasks().forEach((pingId, schoolMask) -> {
            if (handle.isCancelled()) {
                return;
            }
            // Counted before the null check, so pings skipped for lacking this mode still advance
            // toward the total set in exportToStream.
            progressListener.listen();
            Ping ping = manager.loadSnapshot().createDataSet(pingId).getByMode(typeParameter.getValue());
            if (ping == null) {
                return;
            }
            PingSample pingSample = new PingSample(ping);
            result.pings.add(pingSample);
            FloatGrid sampleData = ping.getGrid().getValues();
            // Beams without a mask or with an empty index list produce no BeamSample. The beam
            // number stays the grid row i, so the exported numbers can have gaps.
            for (int i = 0; i < schoolMask.getBeamCount(); i++) {
                BeamMask beamMask = schoolMask.getMasks()[i];
                if (beamMask == null) {
                    continue;
                }
                int[] indexes = beamMask.getCompactBeamMask().getIndexes();
                if (indexes.length == 0) {
                    continue;
                }
                int startSample = indexes[0];
                BeamSample beam = new BeamSample(i, startSample);
                pingSample.beams.add(beam);
                float[] sampleValues = sampleData.getRow(i);
                // The array spans the first begin up to the last end, exclusive. For indexes
                // {10,13,15,17} it has length 7 and ends up as v10,v11,v12,NaN,NaN,v15,v16.
                float[] preparedSamples = new float[indexes[indexes.length - 1] - startSample];
                int pos = 0;
                // indexes holds begin/end pairs; gaps between pairs are filled with NaN
                while (pos < indexes.length) {
                    int startIndex = indexes[pos++];
                    int endIndex = indexes[pos++];
                    for (int j = startIndex; j < endIndex; j++) {
                        // j is an absolute sample index into the row and is shifted by startSample
                        // into the packed array.
                        preparedSamples[j - startSample] = Utils.round(sampleValues[j], 100f);
                    }
                    if (pos < indexes.length) {
                        Arrays.fill(preparedSamples, endIndex - startSample, indexes[pos] - startSample, Float.NaN);
                    }
                }
                // Only the array for the current sample type is set. The other stays null and is
                // left out of the JSON by BeamSample's NON_NULL rule.
                switch (sampleType) {
                    case Sv ->
                        beam.sv = preparedSamples;
                    case TS ->
                        beam.ts = preparedSamples;
                }
            }
        });
        return result;
    }
}
