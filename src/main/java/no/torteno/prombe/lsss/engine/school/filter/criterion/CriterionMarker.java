package no.torteno.prombe.lsss.engine.school.filter.criterion;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface CriterionMarker {
}
