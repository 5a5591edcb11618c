/*
 * Exports the given schools to up to three text tables in the reports folder: one row per school,
 * one row per ping per school, and those per-ping rows followed by rows for survey pings that no
 * school masks. A confirm dialog offers the files and keeps the choices in preferences, then a
 * worker dialog runs the writers, which stop between rows once cancelled. Export names and widths
 * from the settings' aspect definitions drive the header and layout of every row.
 */
package no.torteno.school.ui;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.prefs.Preferences;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import lombok.SneakyThrows;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.util.LsssUtils;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.settings.ProfosPreferences;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.aspects.AspectContainer;
import no.torteno.aspects.AspectDefinitionBase;
import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspects;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.swing.GridBag;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

final class SchoolExportDialog {

    private static final boolean ENABLED = true;
    private final JComponent parent;
    private final ProfosModule data;
    private final SchoolManager model;
    private final List<School> schools;
    private final PingNavigator index;

    SchoolExportDialog(JComponent parent, ProfosModule data, SchoolManager model, Collection<School> schools) {
        this.parent = parent;
        this.data = data;
        this.model = model;
        // Schools are held in the order sortedByIndex gives, and every file lists them in that
        // order.
        this.schools = SchoolActions.sortedByIndex(schools);
        index = data.getDataSource().getSegmentSource().getMapModel();
    }

    void showExportDialog() {
        if (!ENABLED) {
            return;
        }

        final Path dir = LsssUtils.getExistingSubDir(data.getLsss(), parent, DataConfLSSS.REPORTS_DIR, "profos");
        // A null directory ends the export with no message.
        if (dir == null) {
            return;
        }

        // All three file names share a prefix built from the UTC time of the earliest ping masked
        // by any exported school, followed by a suffix per file kind.
        String fileNamePart = Utils.createUTCDateTimeFormatter("yyyy-MMdd-HHmm-").format(firstPingTime());
        String schoolFile = fileNamePart + "ps.txt";
        String pingFile = fileNamePart + "pp.txt";
        String emptyPingFile = fileNamePart + "ppe.txt";

        final Preferences prefs = ProfosPreferences.node("SchoolExport");
        final JCheckBox schoolCb = new JCheckBox(schoolFile + "     –   One line per school", prefs.getBoolean("perSchool", true));
        final JCheckBox pingCb = new JCheckBox(pingFile + "     –   One line per ping per school", prefs.getBoolean("perPing", true));
        final JCheckBox emptyCb = new JCheckBox(emptyPingFile + "   –   One line per ping per school, including pings with no schools", prefs.getBoolean("perPingEmpty", false));

        final GridBag bag = new GridBag().configureVerticalBox();
        bag.add(new JLabel("Export " + schools.size() + " schools to " + dir));
        bag.add(Box.createVerticalStrut(5));
        bag.add(schoolCb);
        bag.add(pingCb);
        bag.add(emptyCb);
        if (JOptionPane.showConfirmDialog(parent, bag.getPanel(), "Export files", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
            return;
        }
        // Choices are saved before the empty-selection check, so an all-off selection is still
        // remembered for the next dialog.
        prefs.putBoolean("perSchool", schoolCb.isSelected());
        prefs.putBoolean("perPing", pingCb.isSelected());
        prefs.putBoolean("perPingEmpty", emptyCb.isSelected());
        if (!schoolCb.isSelected() && !pingCb.isSelected() && !emptyCb.isSelected()) {
            JOptionPane.showMessageDialog(parent, "No export files selected.");
            return;
        }

        // An unchecked file gets a null path, which the worker treats as nothing to write.
        final Path schoolPath = schoolCb.isSelected() ? dir.resolve(schoolFile) : null;
        final Path pingPath = pingCb.isSelected() ? dir.resolve(pingFile) : null;
        final Path emptyPingPath = emptyCb.isSelected() ? dir.resolve(emptyPingFile) : null;

        // Start exporting
        ProgressView progressView = new ProgressView("Exporting " + schools.size() + " schools to " + dir, 1000).hideMainProgressLabel();
        // Each writer runs only if nothing was cancelled before it; only the file with pings
        // outside schools reports progress, as it walks every ping in the map's bounding box.
        final boolean success = new WorkerDialog(parent, progressView.getComponent())
                .setOnError(t -> GuiUtils.showErrorDialog(parent, "Error exporting schools to " + dir, t))
                .<AsyncHandle>start(t -> {
                    if (!t.isCancelled() && schoolPath != null) {
                        writeSchoolFile(schoolPath, t);
                    }
                    if (!t.isCancelled() && pingPath != null) {
                        writePingFile(pingPath, t);
                    }
                    if (!t.isCancelled() && emptyPingPath != null) {
                        writeEmptyPingFile(emptyPingPath, t, progressView.getMainProgressHandler());
                    }
                }).success();

        // The summary appears only when the worker reports success, and picking its first option
        // opens the reports folder.
        if (success) {
            String addInfo = model.getSchools().size() + " schools exported to"
                    + (schoolPath == null ? "" : ("\n" + schoolPath))
                    + (pingPath == null ? "" : ("\n" + pingPath))
                    + (emptyPingPath == null ? "" : ("\n" + emptyPingPath));
            if (GuiUtils.showOptionDialog(parent, "Message", addInfo, "Open folder", "OK") == 0) {
                GuiUtils.desktopOpen(dir, parent);
            }
        }
    }

    private Instant firstPingTime() {
        // Each school's mask map gives its first ping key and the smallest across schools is used;
        // with no schools orElseThrow throws.
        SonarFile id = schools.stream().map(s -> s.getMask().getMasks().firstKey()).min(Comparator.naturalOrder()).orElseThrow();
        Ping ping = model.loadSnapshot().getPing(id);
        return ping.getTime();
    }

    /**
     * PrintWriter reports failed writes only through checkError, so the check turns them into an
     * IOException, which SneakyThrows lets leave the method without a throws clause.
     */
    @SneakyThrows
    private void writeSchoolFile(final Path path, AsyncHandle asyncHandle) {
        try (final PrintWriter pw = FileUtils.newPrintWriter(path, Utils.nativeCharset())) {
            writeSchoolRows(pw, asyncHandle);
            if (pw.checkError()) { throw new IOException("Error writing to " + path); }
        }
    }

    /**
     * Writes one header line of export names, then one row per school from its ping aspects, all
     * laid out with the same width list so the columns line up; a cancel stops between schools and
     * leaves a partial file.
     */
    void writeSchoolRows(final PrintWriter pw, AsyncHandle asyncHandle) {
        final List<Integer> wLen = collectExportWidths(model.getSettings().getSchoolDefinitions());
        Utils.write(pw, collectExportNames(model.getSettings().getSchoolDefinitions()), wLen, true);
        for (School s : schools) {
            if (asyncHandle.isCancelled()) {
                return; // abort
            }
            Utils.write(pw, collectExportValues(s.getAspects().getPingAspects()), wLen, true);
        }
    }

    @SneakyThrows
    private void writePingFile(final Path path, AsyncHandle asyncHandle) {
        try (final PrintWriter pw = FileUtils.newPrintWriter(path, Utils.nativeCharset())) {
            writePingRows(pw, asyncHandle);
            if (pw.checkError()) { throw new IOException("Error writing to " + path); }
        }
    }

    /**
     * Same layout as the school file but built from the ping definitions, with one row per entry
     * in each school's per-ping aspect map, so a school with five entries gives five rows.
     */
    void writePingRows(final PrintWriter pw, AsyncHandle asyncHandle) {
        final List<Integer> wLen = collectExportWidths(model.getSettings().getPingDefinitions());
        Utils.write(pw, collectExportNames(model.getSettings().getPingDefinitions()), wLen, true);
        for (School s : schools) {
            if (asyncHandle.isCancelled()) {
                return; // abort
            }
            final Collection<PerPingAspects> list = s.getAspects().getPerPingAspects().values();
            for (PerPingAspects aspect : list) {
                Utils.write(pw, collectExportValues(aspect), wLen, true);
            }
        }
    }

    @SneakyThrows
    private void writeEmptyPingFile(final Path path, AsyncHandle asyncHandle, ProgressHandler progressHandler) {
        try (final PrintWriter pw = FileUtils.newPrintWriter(path, Utils.nativeCharset())) {
            writeEmptyPingRows(pw, asyncHandle, progressHandler);
            if (pw.checkError()) { throw new IOException("Error writing to " + path); }
        }
    }

    private void writeEmptyPingRows(final PrintWriter pw, AsyncHandle asyncHandle, ProgressHandler progressHandler) {
        // The file begins with the full per-ping school table, header included, and rows for pings
        // without schools follow under the same columns.
        writePingRows(pw, asyncHandle);
        final List<Integer> wLen = collectExportWidths(model.getSettings().getPingDefinitions());

        // Candidates are bounding-box pings whose mode is the survey or unset, minus every ping
        // any exported school masks; the LinkedHashSet keeps bounding-box order and makes each
        // removal cheap.
        Set<SonarFile> remainingSet = index.getBoundingBox().getPings().stream()
                .filter(id -> id.getMode() == model.getSurvey() || id.isUnset())
                .collect(Collectors.toCollection(LinkedHashSet::new));
        for (School s : schools) {
            remainingSet.removeAll(s.getMask().getMasks().keySet());
        }
        // Progress counts every candidate, including the unset ones skipped below, so it reaches
        // its total.
        Listener progressListener = progressHandler.asCountingListener(remainingSet.size());
        for (SonarFile id : remainingSet) {
            if (asyncHandle.isCancelled()) {
                return; // abort
            }
            Ping ping = index.getPing(id);
            progressListener.listen();
            // Pings kept above only because their mode was unset are dropped here, so only pings
            // whose mode matches the survey get a row.
            if (ping.getId().getMode() != model.getSurvey()) {
                continue;
            }
            Utils.write(pw, buildPingRow(ping), wLen, true);
        }
    }

    /**
     * Flattens each definition's parameters into one width per export column; the assert checks
     * that each parameter has as many widths as names, which keeps header and rows the same
     * length.
     */
    private static List<Integer> collectExportWidths(List<? extends AspectDefinitionBase> definitions) {
        final List<Integer> wLen = new ArrayList<>();
        for (final AspectDefinitionBase aspectDefinition : definitions) {
            final AspectNode ab = aspectDefinition.getAspectNode();
            for (BaseSchoolParameter<?> lastParam : ab.getParameters()) {
                final List<Integer> items = lastParam.getExportWidths();
                assert items.size() == lastParam.getExportNames().size() : lastParam;
                wLen.addAll(items);
            }
        }
        return wLen;
    }

    /**
     * Builds header names in the same definition and parameter order as collectExportWidths, so
     * the two lists match index for index.
     */
    private static List<String> collectExportNames(List<? extends AspectDefinitionBase> definitions) {
        final List<String> wLen = new ArrayList<>();
        for (final AspectDefinitionBase aspectDefinition : definitions) {
            final AspectNode ab = aspectDefinition.getAspectNode();
            for (BaseSchoolParameter<?> lastParam : ab.getParameters()) {
                final List<String> items = lastParam.getExportNames();
                wLen.addAll(items);
            }
        }
        return wLen;
    }

    /**
     * Reads values from the container's own aspects, so rows line up with the header only while
     * both list aspects in the same order; the assert checks one value per export name.
     */
    private static List<String> collectExportValues(AspectContainer<? extends AspectNode> container) {
        final List<String> wLen = new ArrayList<>();
        for (final AspectNode an : container.getAspects()) {
            for (BaseSchoolParameter<?> lastParam : an.getParameters()) {
                final Collection<String> items = lastParam.getExportValues();
                assert items.size() == lastParam.getExportNames().size() : lastParam;
                wLen.addAll(items);
            }
        }
        return wLen;
    }

    private List<String> buildPingRow(Ping ping) {
        final List<String> wLen = new ArrayList<>();
        // A fresh PerPingAspects is built from the settings for each ping, and an aspect adds its
        // values only if it applies to this ping and index.
        for (PerPingAspect aspect : new PerPingAspects(model.getSettings()).getAspects()) {
            if (aspect.isApplicable(ping, index)) {
                for (BaseSchoolParameter<?> param : aspect.getParameters()) {
                    wLen.addAll(param.getExportValues());
                }
            } else {
                // An aspect that does not apply still fills its columns, one N/A per export name,
                // so the row keeps the header's column count; three names give three N/A cells.
                for (BaseSchoolParameter<?> param : aspect.getParameters()) {
                    List<String> names = param.getExportNames();
                    for (int i = 0; i < names.size(); i++) {
                        wLen.add("N/A");
                    }
                }
            }
        }
        return wLen;
    }
}
