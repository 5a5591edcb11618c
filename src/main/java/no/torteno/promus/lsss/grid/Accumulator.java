/*
 * Base for per-cell accumulators that keep a running Sv sum and a sample count, which subclasses
 * share through package access. Subclasses add their own statistics, compute the value and
 * serialize themselves. These base helpers write and read the two shared fields, either as dom4j
 * XML attributes or on a binary stream. A subclass must read the fields back in the same order and
 * position it wrote them.
 */
package no.torteno.promus.lsss.grid;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import org.dom4j.Element;

public abstract class Accumulator {
    
    final static String svAttribute = "sv";
    final static String pingNumbersTag = "PingNumbers";
    final static String frequencyTag = "Frequency";
    final static String minAttribute = "min";
    final static String maxAttribute = "max";
    final static String sumAttribute = "sum";
    final static String angleTag = "Angle";
    final static String countAttribute = "n";
    final static String fillFractionTag = "FillFraction";
    /**
     * Running sum of Sv values; subclasses divide it by count to give a mean.
     */
    float sumValue;
    int count;
        
    Accumulator() {
        
    }
    
    abstract public void setFillFraction(float fillFraction);

    /**
     * Adds the other's totals, so the mean stays weighted by sample count: sums 10 over 2 samples
     * and 6 over 4 samples merge to 16 over 6.
     */
    void merge(Accumulator other) {
        sumValue += other.sumValue;
        count += other.count;
    }
    
    public void addValue(float sv) {
        sumValue += sv;
        count ++;

    }
    
    abstract public float getValue();
    
    abstract public int getPingCount();

    abstract public float getMinFrequency();

    abstract public float getMaxFrequency();    
    abstract public float getMeanFrequency();

    abstract public float getMeanAngle();

    abstract public void accumulate(List<ChannelSample> samples);

    abstract public void toXml(Element elem);
    abstract public void write(DataOutputStream out) throws IOException;

    
    /**
     * Write common accumulator data to xml
     */
    void writeBaseXml(Element elem) {
        elem.addAttribute(svAttribute, Float.toString(sumValue));                
        elem.addAttribute(countAttribute, Integer.toString(count));                
    }

    /**
     * Read common accumulator data from xml
     */
    void readBaseXml(Element elem) {
        sumValue = Float.parseFloat(elem.attributeValue(svAttribute));
        count = Integer.parseInt(elem.attributeValue(countAttribute));
    }
    
    /**
     * Writes a float then an int; readBase reads the same eight bytes in that order.
     */
    protected void writeBase(DataOutputStream out) throws IOException {
        out.writeFloat(sumValue);
        out.writeInt(count);        
    }
    
    protected void readBase(DataInputStream in) {
        try {
            sumValue = in.readFloat();
            count = in.readInt();
        }
        catch (IOException ex) {
            throw sneakyThrow(ex);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the original IOException propagates as it is; callers write
        // throw sneakyThrow(ex) so the compiler sees that the path ends.
        throw (T) thrown;
    }

}
