/*
 * Min, max and mean of one sample set; map transforms all three alike.
 */
package no.privenix.depthreport;

import no.torteno.tools.misc.FloatUnaryOperator;

record MinMaxMean(float min, float max, float mean)
{
    MinMaxMean map(FloatUnaryOperator f)
    {
        return new MinMaxMean(f.applyAsFloat(min), f.applyAsFloat(max), f.applyAsFloat(mean));
    }
}
