package no.torteno.promus.lsss.c.school.aspects.distribution;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ChartMarker {

}
