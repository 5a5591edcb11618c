package no.torteno.promus.synthetic;

/**
 * A function that maps a 3D position and a time value
 * to some type of sample, typically a log sv value.
 * 
 */
public interface SampleFunction {
    /**
     * 
     * @param x x offset from the reference position, in m.
     * @param y y offset from the reference position, in m.
     * @param z z position, in m.
     * @param timeValue time since the first ping, in seconds.
     * @return sample value
     */
    float evaluate(float x, float y, float z, float timeValue);
}
