/*
 * Two-column table of labelled properties of the selected school. The first column holds fixed row
 * labels, some as HTML, and the second formats the matching property of the school as a string.
 * Values appear only when exactly one school is selected; otherwise every value cell is an empty
 * string.
 */
package no.torteno.prombe.lsss.interpretation;

import java.text.DecimalFormat;
import java.time.format.DateTimeFormatter;

import javax.swing.table.AbstractTableModel;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.prombe.lsss.engine.export.ParameterStats;
import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;

final class SummaryTableModel extends AbstractTableModel {
    /**
     * Each constant is both an index into ROW_LABELS and a case in getValueAt. Adding a row means
     * extending both, or getValueAt throws for the new index.
     */
    private static final int
            ROW_DATE = 0,
            ROW_TIME = 1,
            ROW_BOX = 2,
            ROW_ELONGATION = 3,
            ROW_VOLUME = 4,
            ROW_AVG_SV = 5,
            ROW_AVG_SV_DB = 6,
            ROW_SL = 7;

    private static final String[] COLUMN_NAMES = {"Parameter", "Value"};
    private static final String[] ROW_LABELS = {"Date", "Time", "Box-xyz [m³]",
            "<html>E<sub>min</sub>; E<sub>max</sub></html>", "Volume [m³]", "<html>Average s<sub>V</sub>",
            "<html>Average S<sub>v</sub> [dB]</html>",
            "<html>s<sub>L</sub> = s<sub>V</sub> × vol"};
    /**
     * Both formatters render in UTC, so the date and time shown do not depend on the machine's
     * time zone.
     */
    private static final DateTimeFormatter DATE_FORMAT = Utils.createUTCDateTimeFormatter("yyyy.MM.dd");
    private static final DateTimeFormatter TIME_FORMAT = Utils.createUTCDateTimeFormatter("HH:mm:ss");
    /**
     * Scientific notation with up to four fraction digits; for example, 12345 is formatted as
     * 1.2345E4.
     */
    private static final DecimalFormat VOLUME_FORMAT = Utils.createDecimalFormat("0.####E0");

    /**
     * The selection is read on every cell request and nothing is cached, so a repaint always shows
     * the current school.
     */
    private final SchoolSelection engine;

    SummaryTableModel(SchoolSelection engine) {
        this.engine = engine;
    }

    @Override
    public int getRowCount() {
        return ROW_LABELS.length;
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            return ROW_LABELS[rowIndex];
        }

        // With zero or several selected schools, the value column stays blank rather than showing
        // one of them.
        if (engine.getSelected().size() != 1) {
            return "";
        }

        School school = engine.getSelected().iterator().next();
        switch (rowIndex) {
            case ROW_DATE -> {
                // The date and time rows both come from the first ping of the school's range.
                return DATE_FORMAT.format(school.getPingRange().begin().getInstant());
            }
            case ROW_TIME -> {
                return TIME_FORMAT.format(school.getPingRange().begin().getInstant());
            }
            case ROW_BOX -> {
                final Vec3 box = school.getSettings().parameterValues.extent;
                // The box extent is shown as its x, y and z sizes joined by multiplication signs.
                return Utils.numberToString(box.x()) + "×" +
                        Utils.numberToString(box.y()) + "×" +
                        Utils.numberToString(box.z());
            }
            case ROW_ELONGATION -> {
                return Utils.numberToString(ParameterStats.getMinAspectRatio(school)) + "; " + Utils.numberToString(ParameterStats.getMaxAspectRatio(school));
            }
            case ROW_VOLUME -> {
                return Utils.numberToString(school.getSettings().parameterValues.volume, false);
            }
            case ROW_AVG_SV -> {
                return Utils.numberToString(school.getSettings().parameterValues.meanSv, false);
            }
            case ROW_AVG_SV_DB -> {
                // Uses the same mean Sv as the row above, converted to decibels.
                return Utils.numberToString(PowerData.svToLogSv(school.getSettings().parameterValues.meanSv), false);
            }
            case ROW_SL -> {
                // DecimalFormat is not thread-safe
                synchronized (VOLUME_FORMAT) {
                    return VOLUME_FORMAT.format(ParameterStats.getSampleArea(school));
                }
            }
            default -> {
                // Reached only if ROW_LABELS gains a row without a matching constant and case.
                throw new IllegalArgumentException(Integer.toString(rowIndex));
            }
        }
    }

    @Override
    public String getColumnName(int column) {
        return COLUMN_NAMES[column];
    }
}
