package no.torteno.promus.lsss.c.school.aspects;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {

}
