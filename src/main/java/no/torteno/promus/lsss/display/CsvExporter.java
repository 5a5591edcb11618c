/*
 * Writes two tables through Utils.write with per-column widths: one row per school and one row per
 * ping of each school. Only schools whose ping range begins inside the given range are included.
 * Header labels and widths come from the school or ping aspects, whose processors each contribute
 * export names and widths. Row values come from each school data set's members or each ping
 * group's members, in member order, so columns line up only when those lists follow the aspect
 * order. Schools are numbered consecutively among the exported ones.
 */
package no.torteno.promus.lsss.display;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.ChannelInterpretation;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.Utils;

public final class CsvExporter {

    private final SchoolAspects category;
    private final Collection<School> schools;
    /**
     * Keyed by the acoustic category number in each category's composite id; a later category with
     * the same number replaces the earlier entry.
     */
    private final Map<Integer, AcousticCategory> categories;

    public CsvExporter(SchoolAspects category, Collection<School> schools, List<AcousticCategory> categories) {
        this.category = category;
        this.schools = schools;
        this.categories = indexCategories(categories);
    }

    private static Map<Integer, AcousticCategory> indexCategories(List<AcousticCategory> categories) {
        Map<Integer, AcousticCategory> indexed = new HashMap<>();
        for (AcousticCategory category : categories) {
            indexed.put(category.getCompId().getAcousticCategory(), category);
        }

        return indexed;
    }

    public void write(PrintWriter schoolWriter, PrintWriter pingWriter, PingRange range) {
        writeSchools(schoolWriter, range);
        writePings(pingWriter, range);
    }

    private void writeSchools(PrintWriter out, PingRange range) {
        List<String> labels = new ArrayList<>();
        labels.add("School");
        labels.add("CategoryDistribution");
        // Starting widths equal the label lengths, e.g. "School" gives 6 and
        // "CategoryDistribution" gives 20.
        List<Integer> widths = collectWidths(labels);

        collectParameterNames(category.getSchoolAspects(), labels, widths);
        Utils.write(out, labels, widths, true);

        // Counts only exported schools, so numbers stay consecutive. For example, if the second of
        // three schools lies outside the range, the other two are numbered 1 and 2.
        int schoolNumber = 1;
        for (School school : schools) {
            // A school is included by its first ping alone, so its later pings may lie beyond the
            // range end.
            if (!range.contains(school.getPingRange().begin())) {
                continue;
            }
            List<String> values = new ArrayList<>();
            values.add(Integer.toString(schoolNumber));
            values.add(describeCategories(school, categories));
            collectExportValues(school.getDataSet().getMembers(), values);

            Utils.write(out, values, widths, true);

            ++schoolNumber;
        }
    }

    private void writePings(PrintWriter out, PingRange range) {
        List<String> labels = new ArrayList<>();
        labels.add("School");
        labels.add("Ping");
        labels.add("CategoryDistribution");
        List<Integer> widths = collectWidths(labels);

        collectParameterNames(category.getPingAspects(), labels, widths);
        Utils.write(out, labels, widths, true);

        int schoolNumber = 1;
        for (School school : schools) {
            if (!range.contains(school.getPingRange().begin())) {
                continue;
            }
            // Ping numbers restart at 1 for each school and follow the iteration order of
            // getPings().values().
            int pingNumber = 1;
            for (PingTimeGroup ping : school.getPings().values()) {
                List<String> values = new ArrayList<>();
                values.add(Integer.toString(schoolNumber));
                values.add(Integer.toString(pingNumber));
                values.add(describeCategories(school, categories));
                collectExportValues(ping.getMembers(), values);

                Utils.write(out, values, widths, true);

                ++pingNumber;
            }
            ++schoolNumber;
        }
    }

    /**
     * Builds one quoted field of initials and shares separated by semicolons. For example,
     * assignments of 0.75 and 0.25 to categories with initials X and Y give "X;0.75;Y;0.25" inside
     * double quotes.
     */
    private static String describeCategories(School school, Map<Integer, AcousticCategory> categories) {
        ChannelInterpretation ci = school.getFirstChannel();
        // An uninitialized first channel gives an unquoted N/A in place of the distribution.
        if (!ci.isInitialized()) {
            return "N/A";
        }
        char quote = '"';
        char separator = ';';
        StringBuilder csv = new StringBuilder().append(quote);
        int index = 0;
        for (Map.Entry<?, ?> entry : ci.getAssignments().entrySet()) {
            String text = categories.get(entry.getKey()).getEnglishInitials();
            // The separator goes before every entry except the first, and always before each
            // share.
            if (index == 0) {
                csv.append(text);
            } else {
                csv.append(separator).append(text);
            }
            csv.append(separator).append(Utils.format("%.2f", entry.getValue()));
            ++index;
        }
        return csv.append(quote).toString();
    }

    /**
     * Creates a fresh processor per aspect only to read its parameters' export names and widths.
     * Labels and widths grow in step, which the assertions check when assertions are enabled.
     */
    private static void collectParameterNames(List<? extends MaskContainer<? extends MaskConfigurable>> aspects, List<String> labels, List<Integer> widths) {
        for (MaskContainer<? extends MaskConfigurable> t : aspects) {
            MaskConfigurable configurable = t.createProcessor();
            for (BaseSchoolParameter p : configurable.getSchoolParameters()) {
                assert p.getExportWidths().size() == p.getExportNames().size() : p;

                labels.addAll(p.getExportNames());
                widths.addAll(p.getExportWidths());
            }
        }
        assert labels.size() == widths.size();
    }

    /**
     * Each parameter must supply as many values as it has export names, keeping each row aligned
     * with the header.
     */
    private static void collectExportValues(List<? extends MaskConfigurable> configurables, List<String> values) {
        for (MaskConfigurable configurable : configurables) {
            for (BaseSchoolParameter p : configurable.getSchoolParameters()) {
                Collection<String> pv = p.getExportValues();
                assert pv.size() == p.getExportNames().size() : p;
                values.addAll(pv);
            }
        }
    }

    /**
     * Each width is the length of the matching label string.
     */
    private static List<Integer> collectWidths(List<String> values) {
        List<Integer> widths = new ArrayList<>();
        for (String v : values) {
            widths.add(v.length());
        }
        return widths;
    }
}
