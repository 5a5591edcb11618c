/*
 * Names the three slice planes a slice viewer can show.
 */
package no.torteno.promus.display;

public enum SliceOrientation {
    HORIZONTAL, ATHWART, ALONG
}
