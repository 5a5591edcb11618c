/*
 * Chooses between listed depth range pairs and evenly spaced ranges.
 */
package no.privenix.depthreport;

enum DepthRangeType
{
    MANUAL,
    REGULAR
}
