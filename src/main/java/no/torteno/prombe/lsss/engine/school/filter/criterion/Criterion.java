/*
 * Abstract base for checks on a whole school. Subclasses implement check, which returns false on
 * failure and may log a reason. The kind supplies the label.
 */
package no.torteno.prombe.lsss.engine.school.filter.criterion;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.school.filter.RejectionLog;

import org.jspecify.annotations.Nullable;

public abstract class Criterion {

    private final CriterionType kind;

    /**
     * The constructor is package-private, so subclasses must be declared in this package.
     */
    Criterion(CriterionType kind) {
        this.kind = kind;
    }

    public CriterionType getKind() {
        return kind;
    }

    public abstract boolean check(School school, DataFileSet dataSet, @Nullable RejectionLog log);

}
