/*
 * Exports raw sample values inside school masks as text tables, one file per school and ping. The
 * allPings setting chooses between the constructor's ping and every ping any selected school
 * masks. For each such ping, every school with a mask there gets a file whose rows are sample
 * ranges and whose columns are the masked beams, with cells left blank outside the mask.
 */
package no.torteno.school.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.data.EchoType;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;

public final class SchoolSampleExporter extends Exporter {

    private final SchoolManager model;
    private final Collection<School> schools;
    private final Ping ping;
    private final EchoType sampleType;
    /**
     * The exporter's only setting; false limits the export to the ping given to the constructor.
     */
    public final BooleanParameter allPings = new BooleanParameter(new Name("AllPings", "All pings"), false);

    public SchoolSampleExporter(ProfosModule data, SchoolManager model, Collection<School> schools, Ping ping, EchoType sampleType) {
        super(data.getApp(), new Name("ProfosSchoolSamples", "PROFOS school samples"), "Samples in school");
        this.model = model;
        this.schools = schools;
        this.ping = ping;
        this.sampleType = sampleType;
    }

    @Override
    protected List<? extends BaseParameter<?>> getSettingsParameters() {
        return List.of(allPings);
    }

    @Override
    protected void doExport(AsyncHandle handle, ProgressHandler progressHandler) {
        Set<SonarFile> remainingIds;
        if (allPings.getBooleanValue()) {
            // Return all pings used by any of the selected schools
            remainingIds = schools.stream().flatMap(s -> s.getMask().getMasks().keySet().stream()).collect(Collectors.toSet());
        } else {
            // Return the current ping
            remainingIds = Set.of(ping.getId());
        }
        // remainingIds is a set, so a ping masked by several schools is loaded and counted once,
        // and progress advances once per ping.
        Listener progressListener = progressHandler.asCountingListener(remainingIds.size());
        for (SonarFile id : remainingIds) {
            if (handle.isCancelled()) {
                return; // abort
            }
            progressListener.listen();
            // Every id, the current ping's included, is resolved through a snapshot loaded from
            // the model.
            Ping eachPing = model.loadSnapshot().getPing(id);
            for (School school : schools) {
                writeSchoolPing(school, eachPing);
            }
        }
    }

    private void writeSchoolPing(School school, Ping ping) {
        BeamMaskSet masks = school.getMask().getMask(ping.getId());
        // A school with no mask at this ping produces no file.
        if (masks == null) {
            return;
        }
        final ExportFile file = new ExportFile("Samples", ".txt");
        // Each call sets up its own file, named with the school number and the ping's qualified
        // name with slashes turned into underscores so the name holds no path separator.
        initExportFiles("_School_" + school.getNumber() + "_Ping_" + ping.getId().getQualifiedName().replace('/', '_'), file);

        // Collect column names and the beam and sample ranges
        List<String> headers = new ArrayList<>();
        headers.add("Range[m]");
        var beamMasks = masks.getMasks();
        int firstBeam = Integer.MAX_VALUE;
        int lastBeam = Integer.MIN_VALUE;
        int firstSample = Integer.MAX_VALUE;
        int lastSample = Integer.MIN_VALUE;
        // Null beams get no column; lastBeam is one past the last masked beam, so masks at beams 3
        // and 5 give firstBeam 3 and lastBeam 6. Sample bounds take the first and last index of
        // each compact mask.
        for (int b = 0; b < beamMasks.length; b++) {
            BeamMask mask = beamMasks[b];
            if (mask == null) {
                continue;
            }
            headers.add("Beam" + b + "[dB re m2]");
            firstBeam = Math.min(firstBeam, b);
            lastBeam = Math.max(lastBeam, b + 1);
            int[] samples = mask.getCompactBeamMask().getIndexes();
            firstSample = Math.min(firstSample, samples[0]);
            lastSample = Math.max(lastSample, samples[samples.length - 1]);
        }

        try (var pw = file.newPrintWriter()) {
            // Standard header
            writeStandardHeader(pw, "1.7.1");

            // School-specific header
            pw.println("# School id: " + school.getNumber());
            pw.println("# Ping: " + ping.getId().getQualifiedName());
            pw.println("# Beams are numbered starting at 0");
            pw.println("# The sample values are " + sampleType);
            pw.println("#"); // conventional comment-ender

            writeColumnNames(pw, headers);

            // Body (the samples)
            List<String> values = new ArrayList<>(headers.size());
            // If no beam is masked the bounds keep their MAX and MIN starting values and the body
            // is empty, leaving only the headers.
            for (int s = firstSample; s < lastSample; s++) {
                values.clear();
                double range = ping.getGrid().indexToDistance(s);
                values.add(Utils.format("%.2f", range));
                for (int b = firstBeam; b < lastBeam; b++) {
                    BeamMask mask = beamMasks[b];
                    // Null beams are skipped here as in the header loop, so each value lands under
                    // its own beam column; unmasked beam 4 between beams 3 and 5 adds no cell.
                    if (mask == null) {
                        continue;
                    }
                    String value;
                    if (mask.contains(s)) {
                        value = Utils.format("%.2f", ping.getGrid().getValues().valueAt(b, s));
                    } else {
                        value = ""; // not in a school
                    }
                    values.add(value);
                }
                writeValues(pw, values);
            }
        }
    }
}
