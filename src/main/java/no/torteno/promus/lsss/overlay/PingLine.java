package no.torteno.promus.lsss.overlay;

import java.awt.geom.Path2D;

import no.torteno.promus.lsss.growth.School;

/** A school together with the path drawn for it on the map. */
record PingLine(School ping, Path2D path) {
}
