package no.torteno.korona.data.util.geometry;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.tools.range.FloatRange;

/**
 * The extent of a school or region in an echogram: a ping range and a depth range (m).
 */
public record BoundingBox(PingRange pingRange, FloatRange depthRange) {
}
