package no.torteno.promus.lsss.grid;

import no.torteno.tools.range.IntRange;

/**
 * A depth bin index with the range of samples that falls inside it.
 */
record Segment(int index, IntRange range) {
}
