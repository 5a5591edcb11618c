/*
 * Checks a school by computing one number from it with the supplied function and testing that
 * number against an inclusive range. The kind's label starts any rejection message.
 */
package no.torteno.prombe.lsss.engine.school.filter.criterion;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;
import no.torteno.tools.Utils;
import no.torteno.tools.misc.ToFloatFunction;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

public final class RangeCriterion extends Criterion {

    private final FloatRange range;
    private final ToFloatFunction<School> valueFunction;

    public RangeCriterion(CriterionType kind, FloatRange range, ToFloatFunction<School> valueFunction) {
        super(kind);
        this.range = range;
        this.valueFunction = valueFunction;
    }

    @Override
    public boolean check(School school, DataFileSet dataSet, @Nullable RejectionLog log) {
        // For example, a HEIGHT criterion with a range of 2 to 20 and a function that yields 25
        // fails the maximum test and logs "Height is too large". A NaN value passes both tests.
        float value = valueFunction.applyAsFloat(school);
        if (value < range.min()) {
            if (log != null) {
                log.addMessage(getKind().getLabel() + " is too small: " + Utils.toString(value) + ". Required minimum: " + Utils.toString(range.min()));
            }
            return false;
        }
        if (value > range.max()) {
            if (log != null) {
                log.addMessage(getKind().getLabel() + " is too large: " + Utils.toString(value) + ". Required maximum: " + Utils.toString(range.max()));
            }
            return false;
        }
        return true;
    }

}
