package no.torteno.promus.a.c.pingfilter;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PingFilterNullMarker {

}
