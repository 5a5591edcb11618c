/*
 * Callback receiving one masked range as a start and end index.
 */
package no.torteno.prombe.lsss.pingview;

@FunctionalInterface
interface MaskedRangeConsumer {
    void maskedRange(int startIndex, int endIndex);
}
