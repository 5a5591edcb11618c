package no.torteno.prombe.lsss.engine.database.scatter;

/**
 * The native sample distance of the pings of an interval, which the cells of the native range resolution need to
 * be the same in all of them.
 */
final class BandState {

    float sampleDistance = Float.NaN;

    /** Takes the sample distance of the first ping; false if a later ping has another. */
    boolean accept(float distance) {
        if (Float.isNaN(sampleDistance)) {
            sampleDistance = distance;
        }
        return sampleDistance == distance;
    }
}
