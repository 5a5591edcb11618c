/*
 * Builds a two-tab panel of read-only tables showing figures for one school, once with corrected
 * and once with uncorrected values. showSchool assembles both row lists in the same order. Date
 * and time come from the ping index. Box, volume, surface, energy range and sV figures come from
 * the school's volume and acoustic properties. It then swaps the lists into the two table models
 * and fires a data-change event on each. A null ping index shows N/A for date and time, and a null
 * school leaves only those two rows.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.text.NumberFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.model.school.properties.acoustic.SchoolAcousticProperties;
import no.torteno.promus.lsss.model.school.properties.volume.SchoolVolumeProperties;
import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.swing.table.TableUtils;

import org.jspecify.annotations.Nullable;

final class SchoolInfoPanel
{
    private final JPanel panel = new JPanel(new BorderLayout());
    private final DateTimeFormatter dateFormat = Utils.createUTCDateTimeFormatter("yyyy.MM.dd");
    private final DateTimeFormatter timeFormat = Utils.createUTCDateTimeFormatter("HH:mm:ss");
    private final InfoTableModel corrected = new InfoTableModel();
    private final InfoTableModel uncorrected = new InfoTableModel();

    SchoolInfoPanel()
    {
        JComponent tabs = createTabs();
        // Preferred size is 120 by 100 pixels; the scroll pane around each table takes any rows
        // that do not fit.
        tabs.setPreferredSize(new Dimension(120, 100));
        panel.add(tabs);
        panel.setBorder(BorderFactory.createEmptyBorder());
    }

    JComponent getPanel()
    {
        return panel;
    }

    void showSchool(@Nullable PingIndex pingIndex, @Nullable School school)
    {
        List<InfoRow> correcteds = new ArrayList<>();
        List<InfoRow> uncorrecteds = new ArrayList<>();

        // Date and time are the same in both tabs, so one InfoRow each is shared by both lists.
        InfoRow date = new InfoRow("Date", (pingIndex != null ? dateFormat.format(pingIndex.getInstant()) : "N/A"));
        InfoRow time = new InfoRow("Time", (pingIndex != null ? timeFormat.format(pingIndex.getInstant()) : "N/A"));
        correcteds.add(date);
        correcteds.add(time);
        uncorrecteds.add(date);
        uncorrecteds.add(time);

        if (school != null) {
            SchoolVolumeProperties volume = school.getProperties().get(SchoolVolumeProperties.class);
            correcteds.add(boxRow(volume.getCorrectedBox()));
            uncorrecteds.add(boxRow(volume.getBox()));

            SchoolAcousticProperties acoustic = school.getProperties().get(SchoolAcousticProperties.class);
            correcteds.add(new InfoRow("Volume [m³]", Utils.format("%.0f", volume.getCorrectedVolume(acoustic))));
            // ratio is uncorrected over corrected volume, so sV times ratio times corrected volume
            // equals sV times uncorrected volume. Example: volume 1200 and corrected volume 800
            // give ratio 1.5, so an average sV of 100 is shown as 150 in the Corrected tab.
            float ratio = volume.getVolume() / volume.getCorrectedVolume(acoustic);
            uncorrecteds.add(new InfoRow("Volume [m³]", Utils.format("%.0f", volume.getVolume())));
            correcteds.add(new InfoRow("Surface [m²]", Utils.format("%.0f", volume.getCorrectedSurface())));
            uncorrecteds.add(new InfoRow("Surface [m²]", Utils.format("%.0f", volume.getSurface())));
            correcteds.add(rangeRow(volume.getCorrectedEMin(), volume.getCorrectedEMax()));
            uncorrecteds.add(rangeRow(volume.getEMin(), volume.getEMax()));
            correcteds.add(new InfoRow("<html>Average s<sub>V</sub></html>", Utils.format("%.0f", acoustic.getAverageSv() * ratio)));
            uncorrecteds.add(new InfoRow("<html>Average s<sub>V</sub></html>", Utils.format("%.0f", acoustic.getAverageSv())));

            // Corrected S_v in dB; 43 101 444 is 4π·1852²
            double db = 10 * Math.log10(acoustic.getAverageSv() / 43_101_444.0f * ratio);
            // The ratio is applied to the linear value before the logarithm, so it adds
            // 10·log10(ratio) decibels; ratio 1.5 adds about 1.76.
            correcteds.add(new InfoRow("<html>Average S<sub>v</sub></html>", Utils.format("%.2f", db)));
            uncorrecteds.add(new InfoRow("<html>Average S<sub>v</sub></html>", Utils.format("%.2f", acoustic.getAverageSvDb())));

            NumberFormat format = Utils.createDecimalFormat("0.####E0");
            correcteds.add(new InfoRow("<html>s<sub>L</sub> = s<sub>V</sub> × vol</html>", format.format(acoustic.getAverageSv() * volume.getVolume())));
            uncorrecteds.add(new InfoRow("<html>s<sub>L</sub> = s<sub>V</sub> × vol</html>", format.format(acoustic.getAverageSv() * volume.getVolume())));
        }

        // Each model gets a new list and then an explicit data-changed event, because setRows
        // alone does not notify the table.
        corrected.setRows(correcteds);
        corrected.fireTableDataChanged();
        uncorrected.setRows(uncorrecteds);
        uncorrected.fireTableDataChanged();
    }

    private static InfoRow rangeRow(float start, float end)
    {
        return new InfoRow("<html>E<sub>min</sub>; E<sub>max</sub></html>", Utils.format("%.2f", start) + "; " + Utils.format("%.2f", end));
    }

    private static InfoRow boxRow(Vec3 box)
    {
        // Renders the box as three whole numbers joined by asterisks, for example 120*45*30.
        return new InfoRow("Box-xyz [m³]", Utils.format("%.0f", box.x()) + "*" + Utils.format("%.0f", box.y()) + '*' + Utils.format("%.0f", box.z()));
    }

    private JComponent createTabs()
    {
        JTabbedPane tabs = new JTabbedPane();
        tabs.add("Corrected", createTable(corrected));
        tabs.add("Uncorrected", createTable(uncorrected));
        return tabs;
    }

    private static JComponent createTable(InfoTableModel tableModel)
    {
        JTable table = new JTable(tableModel);
        table.setRowHeight(table.getRowHeight() + 2);
        table.setBackground(Color.WHITE);
        table.setCellSelectionEnabled(false);
        table.getTableHeader().setReorderingAllowed(false);
        TableColumn labelColumn = table.getColumnModel().getColumn(0);
        labelColumn.setMinWidth(70);
        labelColumn.setPreferredWidth(70);
        TableColumn valueColumn = table.getColumnModel().getColumn(1);
        // Values are right-aligned; labels keep the default renderer.
        valueColumn.setCellRenderer(TableUtils.defaultTableCellRenderer(SwingConstants.RIGHT));
        valueColumn.setMinWidth(70);
        valueColumn.setPreferredWidth(80);
        JScrollPane scroll = new JScrollPane(table);
        return scroll;
    }
}
