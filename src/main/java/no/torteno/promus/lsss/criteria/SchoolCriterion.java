package no.torteno.promus.lsss.criteria;

import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.misc.ToFloatFunction;
import no.torteno.tools.parameter.RangeParameter;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/** Abstraction of a school criterion. */
public final class SchoolCriterion {

    private final String displayName;
    private final Unit unit;
    private final FloatRange range;
    private final ToFloatFunction<School> valueFunction;

    /**
     * Name, unit and range are read from the parameter once, here; getName and isSatisfied never
     * consult the parameter again.
     */
    SchoolCriterion(RangeParameter parameter, ToFloatFunction<School> valueFunction) {
        this.displayName = parameter.getDisplayName();
        this.unit = parameter.getUnit();
        this.range = parameter.getValue();
        this.valueFunction = valueFunction;
    }

    /** Display name of the criterion */
    public String getName() {
        return displayName;
    }

    /**
     * Tests the criterion.
     *
     * @param school school to test
     * @param report optional report that receives the reason when the criterion is not satisfied
     * @return true if criterion is satisfied, false otherwise
     */
    public boolean isSatisfied(School school, @Nullable GrowReport report) {
        // Computed once so the note reports exactly the value that was tested.
        float value = valueFunction.applyAsFloat(school);
        if (!range.contains(value)) {
            // Without a report the failure is only signalled by the return value.
            if (report != null) {
                report.addNote(displayName + " is " + value + " " + unit + ", which is outside the criterion " + range + " " + unit);
            }
            return false;
        }
        return true;
    }
}
