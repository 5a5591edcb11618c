/*
 * Defines the region report settings: four toggles choosing which columns SvReportWriter writes,
 * all on by default, and one decimal place count shared by every value. getParameters returns them
 * with separators between the column toggles and the number format. createAccumulator returns a
 * new writer on each call.
 */
package no.privenix.svreport;

import java.util.List;

import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.SeparatorParameter;
import no.torteno.tools.parameter.Unit;
import no.privenix.remote.analysis.AnalysisAccumulator;
import no.privenix.remote.analysis.PingAnalysisModule;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

public final class SvReportParameters extends PingAnalysisModule
{
    private final SeparatorParameter firstSeparator = SeparatorParameter.line();

    public final BooleanParameter showSv = new BooleanParameter(new Name("Sv"), true);

    public final BooleanParameter showLength = new BooleanParameter(new Name("Length"), true);

    public final BooleanParameter showHeight = new BooleanParameter(new Name("Height"), true);

    public final BooleanParameter showArea = new BooleanParameter(new Name("Area"), true);

    private final SeparatorParameter secondSeparator = SeparatorParameter.line();

    /**
     * Non-negative; used to build the one format pattern for all four columns.
     */
    public final IntParameter decimalPlaces = new IntParameter(new Name("DecimalPlaces", "Decimal places"), 0, Unit.COUNT, ValueConstraints.gte(0));

    @Override
    public List<? extends BaseParameter<?>> getParameters()
    {
        return List.of(active, comment, nameParameter, firstSeparator, showSv, showLength, showHeight, showArea,
                secondSeparator, decimalPlaces);
    }

    @Override
    public AnalysisAccumulator createAccumulator(PingConfiguration config)
    {
        return new SvReportWriter(this);
    }
}
