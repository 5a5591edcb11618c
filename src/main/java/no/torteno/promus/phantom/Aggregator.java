/*
 * Folds a stream of float samples into one combined value.
 */
package no.torteno.promus.phantom;

interface Aggregator {
    void reset();

    void add(float value);

    float result();

    boolean hasValue();
}
