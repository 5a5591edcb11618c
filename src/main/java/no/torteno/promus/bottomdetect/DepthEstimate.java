package no.torteno.promus.bottomdetect;

/**
 * A record for returning the two resulting values: estimated depth and
 * estimated spread.
 *
 * @param depth estimated depth.
 * @param spread estimated spread.
 */
record DepthEstimate(float depth, float spread) {
}
