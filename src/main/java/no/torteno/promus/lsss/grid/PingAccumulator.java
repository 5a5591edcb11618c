/*
 * Accumulates the Sv of masked samples for one channel over many pings. It also keeps the distinct
 * ping numbers, the frequency range, and per-sample sums of frequency and angle. accumulate adds
 * samples, and getValue turns the totals into a mean multiplied by the scale and the fill
 * fraction. All statistics round-trip through XML and a binary stream in matching order. Equality
 * and hash code use only the channel, so in a hash-based collection two accumulators of the same
 * channel count as one.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.korona.util.masking.BeamMask;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * 
 * Accumulates accoustic value from one or more pings
 */
public final class PingAccumulator extends Accumulator {
    private float fillFraction;
    /**
     * A set, so a ping that adds samples more than once is still counted once by getPingCount.
     */
    final private Set<Long> pingNumbers = new HashSet();
    final private int channel;
    
    /**
     * Start at the infinities so the first sample sets both; if no samples are accumulated, the
     * getters return these infinities.
     */
    private float minFrequency = Float.POSITIVE_INFINITY;
    private float maxFrequency = Float.NEGATIVE_INFINITY;
    private float frequencySum = 0;
    private float angleSum = 0;
    
    /**
     * Factor applied to the mean in getValue; it is not serialized, so every constructor takes it
     * as a parameter.
     */
    private final float scale;
    
    public PingAccumulator(Element elem, int channel, float scale) {
        this.channel = channel;
        this.scale = scale;

        readBaseXml(elem);
        String pingNumberString = elem.element(pingNumbersTag).getText().trim();
        // Empty text is skipped, because splitting it would yield one empty token that
        // Long.parseLong rejects.
        if (!pingNumberString.isEmpty()) {            
            for (String pingNumber : pingNumberString.split("\\s+")) {
                pingNumbers.add(Long.parseLong(pingNumber));
            }
        }
        
        Element frequencyElement = elem.element(frequencyTag);
        minFrequency = Float.parseFloat(frequencyElement.attributeValue(minAttribute));
        maxFrequency = Float.parseFloat(frequencyElement.attributeValue(maxAttribute));
        frequencySum = Float.parseFloat(frequencyElement.attributeValue(sumAttribute));
        angleSum = Float.parseFloat(elem.element(angleTag).attributeValue(sumAttribute));
        // Defaults to 1 when the FillFraction element is absent.
        fillFraction = 1;
        Element fillFractionElem = elem.element(fillFractionTag);
        if (fillFractionElem != null) {
            fillFraction = Float.parseFloat(fillFractionElem.getText());
        }
        
    }

    public PingAccumulator(DataInputStream in, int channel, float scale) {
        this.channel = channel;
        this.scale = scale;
        
        try {
            readBase(in);
            // Must mirror write: base fields, the ping count and pings, then min, max, frequency
            // sum, angle sum and fill fraction.
            int count = in.readInt();
            for (int i = 0; i < count; i ++) {
                pingNumbers.add(in.readLong());
            }
            minFrequency = in.readFloat();
            maxFrequency = in.readFloat();
            frequencySum = in.readFloat();
            angleSum = in.readFloat();
            fillFraction = in.readFloat();
        }
        catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }
    
    /**
     * fillFraction keeps its default of 0 here, so getValue returns 0 until setFillFraction is
     * called.
     */
    public PingAccumulator(int channel, float scale) {
        this.channel = channel;
        this.scale = scale;
    }
    
    @Override
    public void accumulate(List<ChannelSample> channelSamples) {
        for (var channelSample : channelSamples) {
            pingNumbers.add(channelSample.pingNumber());
            
            float sampleFrequency = channelSample.powerData().getFrequency();
            // Min and max are updated for every channel sample, even one whose range holds no
            // masked sample.
            minFrequency = Math.min(minFrequency, sampleFrequency);
            maxFrequency = Math.max(maxFrequency, sampleFrequency);
            BeamMask mask = channelSample.mask();
            float[] sv = channelSample.powerData().getSv();
            float sampleAngle = channelSample.angle();
            // The range end is exclusive; frequency and angle are summed per counted sample, so
            // their means are weighted by sample count.
            for (int sampleIndex = channelSample.range().begin(); sampleIndex < channelSample.range().end(); sampleIndex ++) {
                if (mask.contains(sampleIndex)) {
                    sumValue += sv[sampleIndex];
                    frequencySum += sampleFrequency;
                    angleSum += sampleAngle;
                    count ++;
                }
            }
        }

    }

    @Override
    public void setFillFraction(float fillFraction) {
        this.fillFraction = fillFraction;
    }
    
    @Override
    public float getValue() {
        if (count == 0) {
            return 0f;
        }
        // For example, a sum of 12 over 4 samples with scale 2 and fill fraction 0.5 gives
        // 12/4*2*0.5 = 3.
        return sumValue/count * scale * fillFraction;
    }

    @Override
    public int getPingCount() {
        return pingNumbers.size();
    }

    @Override
    public float getMinFrequency() {
        return minFrequency;
    }

    @Override
    public float getMaxFrequency() {
        return maxFrequency;
    }

    @Override
    public float getMeanFrequency() {
        return count == 0? 0 : frequencySum/count;
    }

    @Override
    public float getMeanAngle() {
        return count == 0? 0 : angleSum/count;
    }

    @Override
    public void toXml(Element elem) {
        writeBaseXml(elem);
        // Sized for about ten characters per ping; each number is followed by a space, which the
        // XML constructor trims off.
        StringBuilder sb = new StringBuilder(getPingCount() * 10);
        for (long pingNumber : pingNumbers) {
            sb.append(pingNumber).append(' ');
        }
        elem.addElement(pingNumbersTag).addText(sb.toString());

        Element frequencyElement = elem.addElement(frequencyTag);
        frequencyElement.addAttribute(minAttribute, Float.toString(minFrequency));
        frequencyElement.addAttribute(maxAttribute, Float.toString(maxFrequency));
        frequencyElement.addAttribute(sumAttribute, Float.toString(frequencySum));

        elem.addElement(angleTag).addAttribute(sumAttribute, Float.toString(angleSum));
        elem.addElement(fillFractionTag).addText(Float.toString(fillFraction));
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        writeBase(out);
        out.writeInt(pingNumbers.size());
        for (long pingNumber  : pingNumbers) {
            out.writeLong(pingNumber);
        }
        out.writeFloat(minFrequency);
        out.writeFloat(maxFrequency);
        out.writeFloat(frequencySum);
        out.writeFloat(angleSum);
        out.writeFloat(fillFraction);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // Compares only the channel and ignores all accumulated values.
        return obj instanceof PingAccumulator pa ? channel == pa.channel : false;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which also uses only the channel.
        return channel;
    }
    
    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The original IOException propagates unchecked, so the stream constructor needs no throws
        // clause.
        throw (T) thrown;
    }

}
