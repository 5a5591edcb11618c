/*
 * Lists the per-school quantities that can be shown as table columns. Each constant pairs a header
 * label with an ItemFeature that extracts a double from a School, names its unit and formats it
 * for display. The constant order is the order that columns take when they are chosen in the
 * column dialog. TIME's extractor yields the epoch milliseconds of the first ping, so the time
 * column sorts numerically.
 */
package no.torteno.prombe.lsss.interpretation;

import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.export.ParameterStats;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.visualizer.ItemFeature;

import org.jspecify.annotations.Nullable;

public enum FeatureColumn {
    TIME(null, ItemFeature.Time.fromMillis("Time", Unit.UTC, school -> school.getPingRange().begin().getTimeInMillis(), Utils.createUTCDateTimeFormatter("yyyy-MM-dd HH:mm:ss"))),
    VOLUME(null, new ItemFeature.Number<>("Volume", Unit.METER_3, school -> school.getSettings().parameterValues.volume, Utils.createDecimalFormat("0"))),
    SURFACE(null, new ItemFeature.Number<>("Surface", Unit.METER_2, school -> school.getSettings().parameterValues.surface, Utils.createDecimalFormat("0"))),
    COMPACTNESS(null, new ItemFeature.Number<>("Compactness", Unit.DIMENSIONLESS, ParameterStats::getCompactness, Utils.createDecimalFormat("0.00"))),
    /**
     * Mean Sv is held in linear form and converted to decibels here, so both sorting and display
     * use the logarithmic value.
     */
    AVG_SV("Avg. Sv", new ItemFeature.Number<>("Average Sv", Unit.DB, school -> PowerData.svToLogSv(school.getSettings().parameterValues.meanSv), Utils.createDecimalFormat("0.0"))),
    HEIGHT(null, new ItemFeature.Number<>("Height", Unit.METER, school -> school.getSettings().parameterValues.extent.z(), Utils.createDecimalFormat("0.0"))),
    ELONGATION_MIN("E min", new ItemFeature.Number<>("Elongation min", Unit.DIMENSIONLESS, ParameterStats::getMinAspectRatio, Utils.createDecimalFormat("0.00"))),
    ELONGATION_MAX("E max", new ItemFeature.Number<>("Elongation max", Unit.DIMENSIONLESS, ParameterStats::getMaxAspectRatio, Utils.createDecimalFormat("0.00"))),
    ASPECT_RATIO("Aspect", new ItemFeature.Number<>("Aspect ratio", Unit.DIMENSIONLESS, ParameterStats::getAspectRatio, Utils.createDecimalFormat("0.00"))),
    SL("sL", new ItemFeature.Number<>("sL = sV × vol", Unit.NONE, ParameterStats::getSampleArea, Utils.createDecimalFormat("0.00E0"))),;

    /**
     * Header text read by FeatureTableModel; the full feature name with its unit appears only in
     * the header tooltip.
     */
    final String shortName;
    public final ItemFeature<School> feature;
    FeatureColumn(@Nullable String shortName, ItemFeature<School> feature) {
        // A null short name falls back to the feature name, so TIME's header reads "Time" while
        // AVG_SV's reads "Avg. Sv".
        this.shortName = shortName != null ? shortName : feature.name;
        this.feature = feature;
    }
}
