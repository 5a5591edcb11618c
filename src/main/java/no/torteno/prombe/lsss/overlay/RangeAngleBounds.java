package no.torteno.prombe.lsss.overlay;

/**
 * @param minRange Starting point of grid in range
 * @param maxRange End point of grid in range
 * @param minTheta Starting point of grid in angle
 * @param maxTheta End point of grid in angle
 */
record RangeAngleBounds(float minRange, float maxRange, float minTheta, float maxTheta) {}
