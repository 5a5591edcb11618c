/*
 * Value key for one grid cell; record equality lets a hash set drop duplicates.
 */
package no.torteno.promus.lsss.beammask;

record CellKey(int sampleIndex, int thetaIndex, int phiIndex) {
}
