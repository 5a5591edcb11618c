/*
 * Accumulator with no ping, frequency or angle statistics. accumulate and setFillFraction do
 * nothing, and the frequency, angle and ping-count getters return 0. Only the base sum and count
 * are read and written, from XML or from a stream.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Element;

public final class EmptyAccumulator extends Accumulator {
    

    public EmptyAccumulator() {
    }

    public EmptyAccumulator(Element elem) {
        readBaseXml(elem);
    }

    public EmptyAccumulator(DataInputStream in) {
        readBase(in);
    }
    
    @Override
    public void accumulate(List<ChannelSample> channelSamples) {
        
    }

    @Override
    public void setFillFraction(float fillFraction) {
        
    }
   
    
    @Override
    public float getValue() {
        if (count == 0) {
            return 0f;
        }
        // Plain mean with no scale or fill fraction; with count 0 it returns 0 instead of dividing
        // by zero.
        return sumValue/count;
    }

    @Override
    public int getPingCount() {
        return 0;
    }

    @Override
    public float getMinFrequency() {
        return 0;
    }

    @Override
    public float getMaxFrequency() {
        return 0;
    }

    @Override
    public float getMeanFrequency() {
        return 0;
    }

    @Override
    public float getMeanAngle() {
        return 0;
    }

    @Override
    public void toXml(Element elem) {
        writeBaseXml(elem);
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeBase(out);
    }
    
    

    

}
