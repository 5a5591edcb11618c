/*
 * One ping's pose, metrics and per-beam values, indexed by beam minus one.
 */
package no.torteno.prombe.lsss.pingview;

import no.torteno.prombe.lsss.overlay.PingMetrics;
import no.torteno.tools.math.linalg.TRS;

record PingEntry(TRS transform, PingMetrics track, float[] values) {}
