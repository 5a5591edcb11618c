/*
 * Holds a start pixel and a length in pixels for one horizontal span of a masking overlay.
 */
package no.torteno.prombe.lsss.phantom.overlay;

record PixelSpan(int start, int length) {}
