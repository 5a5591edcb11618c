/*
 * Holds one persistent record of scalar values (ranges, angles, depths, frequencies, thresholds,
 * sv figures and short flags) under a composite Scatter2DPK key, with a link to a ScatterType2D.
 * State is read and written only through plain getters and setters. The id annotation on getCompId
 * puts the persistence provider on property access, so it uses these accessors as well. Value
 * semantics come from equals and hashCode. Both cover the key plus every primitive field in the
 * same order and leave out the scatterType2D link, so two rows with equal numbers but different
 * types compare equal.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

/**
 * Envelope objects to scatter2D
 *
 */
public class Scatter2D implements BaseSurveyObject<Scatter2DPK> {

    /**
     * Composite key. It is null after the no-argument constructor until setCompId runs. equals and
     * hashCode treat a null key as an ordinary value: Objects.equals matches two nulls, and
     * Objects.hashCode gives 0.
     */
    private Scatter2DPK compId;
    private short observationType;
    private int duration;
    private float distanceInterval;
    private int pingCount;
    private float rangeDelta;
    private float thetaDelta;
    /**
     * The min and max pairs (range, theta, frequency, bottom depth, threshold) are set
     * independently, and no accessor checks that a minimum stays at or below its maximum.
     */
    private float rangeMin;
    private float rangeMax;
    private float thetaMin;
    private float thetaMax;
    private float transducerDepth;
    private float upperInterpretationDepth;
    private float lowerInterpretationDepth;
    private float frequencyMin;
    private float frequencyMax;
    private float bottomDepthMin;
    private float bottomDepthMax;
    private float thresholdMin;
    private float thresholdMax;
    private float bubbleLayerThickness;
    private float sv;
    private float pctSv;
    private short quality;
    private short bottomActive;
    /**
     * Link to the type row. It takes no part in toString, equals or hashCode, so attaching or
     * changing it does not alter the object's identity in hash-based collections.
     */
    private ScatterType2D scatterType2D;

    /**
     * Default constructor
     */
    public Scatter2D() {
    }

    /**
     *
     * @param compId Composite primary key
     */
    public Scatter2D(Scatter2DPK compId) {
        // Only the key is filled. Every numeric field keeps its Java default of 0, and
        // scatterType2D stays null until the setters run.
        this.compId = compId;
    }

    @Override
    @EmbeddedId
    public Scatter2DPK getCompId() {
        return this.compId;
    }

    @Override
    public void setCompId(Scatter2DPK compId) {
        this.compId = compId;
    }

    public short getObservationType() {
        return this.observationType;
    }

    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    /**
     *
     * @return Duration of observation period.
     */
    public int getDuration() {
        return this.duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDistanceInterval() {
        return this.distanceInterval;
    }

    public void setDistanceInterval(float distanceInterval) {
        this.distanceInterval = distanceInterval;
    }

    public int getPingCount() {
        return this.pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public float getRangeDelta() {
        return this.rangeDelta;
    }

    public void setRangeDelta(float rangeDelta) {
        this.rangeDelta = rangeDelta;
    }

    public float getThetaDelta() {
        return this.thetaDelta;
    }

    public void setThetaDelta(float thetaDelta) {
        this.thetaDelta = thetaDelta;
    }

    public float getRangeMin() {
        return this.rangeMin;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    public float getRangeMax() {
        return this.rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        this.rangeMax = rangeMax;
    }

    public float getThetaMin() {
        return this.thetaMin;
    }

    public void setThetaMin(float thetaMin) {
        this.thetaMin = thetaMin;
    }

    public float getThetaMax() {
        return this.thetaMax;
    }

    public void setThetaMax(float thetaMax) {
        this.thetaMax = thetaMax;
    }

    public float getTransducerDepth() {
        return this.transducerDepth;
    }

    public void setTransducerDepth(float transducerDepth) {
        this.transducerDepth = transducerDepth;
    }

    public float getUpperInterpretationDepth() {
        return this.upperInterpretationDepth;
    }

    public void setUpperInterpretationDepth(float upperInterpretationDepth) {
        this.upperInterpretationDepth = upperInterpretationDepth;
    }

    public float getLowerInterpretationDepth() {
        return this.lowerInterpretationDepth;
    }

    public void setLowerInterpretationDepth(float lowerInterpretationDepth) {
        this.lowerInterpretationDepth = lowerInterpretationDepth;
    }

    public float getFrequencyMin() {
        return this.frequencyMin;
    }

    public void setFrequencyMin(float frequencyMin) {
        this.frequencyMin = frequencyMin;
    }

    public float getFrequencyMax() {
        return this.frequencyMax;
    }

    public void setFrequencyMax(float frequencyMax) {
        this.frequencyMax = frequencyMax;
    }

    public float getBottomDepthMin() {
        return this.bottomDepthMin;
    }

    public void setBottomDepthMin(float bottomDepthMin) {
        this.bottomDepthMin = bottomDepthMin;
    }

    public float getBottomDepthMax() {
        return this.bottomDepthMax;
    }

    public void setBottomDepthMax(float bottomDepthMax) {
        this.bottomDepthMax = bottomDepthMax;
    }

    public float getThresholdMin() {
        return this.thresholdMin;
    }

    public void setThresholdMin(float thresholdMin) {
        this.thresholdMin = thresholdMin;
    }

    public float getThresholdMax() {
        return this.thresholdMax;
    }

    public void setThresholdMax(float thresholdMax) {
        this.thresholdMax = thresholdMax;
    }

    public float getBubbleLayerThickness() {
        return this.bubbleLayerThickness;
    }

    public void setBubbleLayerThickness(float bubbleLayerThickness) {
        this.bubbleLayerThickness = bubbleLayerThickness;
    }

    public float getSv() {
        return this.sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    public float getPctSv() {
        return this.pctSv;
    }

    public void setPctSv(float pctSv) {
        this.pctSv = pctSv;
    }

    public short getQuality() {
        return this.quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public short getBottomActive() {
        return this.bottomActive;
    }

    /**
     *
     * @param bottomActive New value
     */
    public void setBottomActive(short bottomActive) {
        // Stored as given, with no range or flag check on the short value.
        this.bottomActive = bottomActive;
    }

    public ScatterType2D getScatterType2D() {
        return this.scatterType2D;
    }

    public void setScatterType2D(ScatterType2D scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    @Override
    public String toString() {
        // Lists the key and every primitive field but not scatterType2D. The key prints through
        // its own toString, or as null when unset.
        return "Scatter2D{" + "compId=" + compId + ", observationType=" + observationType + ", duration=" + duration + ", distanceInterval=" + distanceInterval + ", pingCount=" + pingCount + ", rangeDelta=" + rangeDelta + ", thetaDelta=" + thetaDelta + ", rangeMin=" + rangeMin + ", rangeMax=" + rangeMax + ", thetaMin=" + thetaMin + ", thetaMax=" + thetaMax + ", transducerDepth=" + transducerDepth + ", upperInterpretationDepth=" + upperInterpretationDepth + ", lowerInterpretationDepth=" + lowerInterpretationDepth + ", frequencyMin=" + frequencyMin + ", frequencyMax=" + frequencyMax + ", bottomDepthMin=" + bottomDepthMin + ", bottomDepthMax=" + bottomDepthMax + ", thresholdMin=" + thresholdMin + ", thresholdMax=" + thresholdMax + ", bubbleLayerThickness=" + bubbleLayerThickness + ", sv=" + sv + ", pctSv=" + pctSv + ", quality=" + quality + ", bottomActive=" + bottomActive + '}';
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        // The pattern match also rejects null, since instanceof is false for null, and it accepts
        // subclasses of Scatter2D.
        if (!(obj instanceof Scatter2D other)) {
            return false;
        } else {
            // Floats are compared by Float.floatToIntBits rather than ==, so NaN equals NaN while
            // 0.0f differs from -0.0f. This keeps equals consistent with hashCode, which hashes
            // the same bit patterns. Example: two objects that differ only in sv = 0.0f versus sv
            // = -0.0f are unequal.
            return Objects.equals(compId, other.compId) &&
                    observationType == other.observationType &&
                    duration == other.duration &&
                    Float.floatToIntBits(distanceInterval) == Float.floatToIntBits(other.distanceInterval) &&
                    pingCount == other.pingCount &&
                    Float.floatToIntBits(rangeDelta) == Float.floatToIntBits(other.rangeDelta) &&
                    Float.floatToIntBits(thetaDelta) == Float.floatToIntBits(other.thetaDelta) &&
                    Float.floatToIntBits(rangeMin) == Float.floatToIntBits(other.rangeMin) &&
                    Float.floatToIntBits(rangeMax) == Float.floatToIntBits(other.rangeMax) &&
                    Float.floatToIntBits(thetaMin) == Float.floatToIntBits(other.thetaMin) &&
                    Float.floatToIntBits(thetaMax) == Float.floatToIntBits(other.thetaMax) &&
                    Float.floatToIntBits(transducerDepth) == Float.floatToIntBits(other.transducerDepth) &&
                    Float.floatToIntBits(upperInterpretationDepth) == Float.floatToIntBits(other.upperInterpretationDepth) &&
                    Float.floatToIntBits(lowerInterpretationDepth) == Float.floatToIntBits(other.lowerInterpretationDepth) &&
                    Float.floatToIntBits(frequencyMin) == Float.floatToIntBits(other.frequencyMin) &&
                    Float.floatToIntBits(frequencyMax) == Float.floatToIntBits(other.frequencyMax) &&
                    Float.floatToIntBits(bottomDepthMin) == Float.floatToIntBits(other.bottomDepthMin) &&
                    Float.floatToIntBits(bottomDepthMax) == Float.floatToIntBits(other.bottomDepthMax) &&
                    Float.floatToIntBits(thresholdMin) == Float.floatToIntBits(other.thresholdMin) &&
                    Float.floatToIntBits(thresholdMax) == Float.floatToIntBits(other.thresholdMax) &&
                    Float.floatToIntBits(bubbleLayerThickness) == Float.floatToIntBits(other.bubbleLayerThickness) &&
                    Float.floatToIntBits(sv) == Float.floatToIntBits(other.sv) &&
                    Float.floatToIntBits(pctSv) == Float.floatToIntBits(other.pctSv) &&
                    quality == other.quality &&
                    bottomActive == other.bottomActive;
        }
    }

    /**
     * Folds the same fields as equals, in declaration order, by multiplying by 31 and adding. If a
     * field changes after the object is placed in a hash-based set, such as a set held in
     * ScatterType2D.scatter2Ds or ScatterObject2D.scatter2Ds, the object sits in the wrong bucket
     * and lookups miss it.
     */
    @Override
    public int hashCode() {
        // Starting from 0, an all-default object with a null key hashes to 0, since every step
        // adds 0. With only observationType = 2 and duration = 5 set, the first three steps give
        // 0, then 2, then 31*2+5 = 67 before the float fields continue the fold.
        int hash = 0;
        hash = 31 * hash + Objects.hashCode(this.compId);
        // The short is widened to int with its sign kept, so a negative observationType subtracts
        // from the running hash.
        hash = 31 * hash + this.observationType;
        hash = 31 * hash + this.duration;
        // Using the raw float bits matches equals exactly: every NaN built this way gives one
        // fixed value, and -0.0f hashes apart from 0.0f.
        hash = 31 * hash + Float.floatToIntBits(this.distanceInterval);
        hash = 31 * hash + this.pingCount;
        hash = 31 * hash + Float.floatToIntBits(this.rangeDelta);
        hash = 31 * hash + Float.floatToIntBits(this.thetaDelta);
        hash = 31 * hash + Float.floatToIntBits(this.rangeMin);
        hash = 31 * hash + Float.floatToIntBits(this.rangeMax);
        hash = 31 * hash + Float.floatToIntBits(this.thetaMin);
        hash = 31 * hash + Float.floatToIntBits(this.thetaMax);
        hash = 31 * hash + Float.floatToIntBits(this.transducerDepth);
        hash = 31 * hash + Float.floatToIntBits(this.upperInterpretationDepth);
        hash = 31 * hash + Float.floatToIntBits(this.lowerInterpretationDepth);
        hash = 31 * hash + Float.floatToIntBits(this.frequencyMin);
        hash = 31 * hash + Float.floatToIntBits(this.frequencyMax);
        hash = 31 * hash + Float.floatToIntBits(this.bottomDepthMin);
        hash = 31 * hash + Float.floatToIntBits(this.bottomDepthMax);
        hash = 31 * hash + Float.floatToIntBits(this.thresholdMin);
        hash = 31 * hash + Float.floatToIntBits(this.thresholdMax);
        hash = 31 * hash + Float.floatToIntBits(this.bubbleLayerThickness);
        hash = 31 * hash + Float.floatToIntBits(this.sv);
        hash = 31 * hash + Float.floatToIntBits(this.pctSv);
        hash = 31 * hash + this.quality;
        hash = 31 * hash + this.bottomActive;
        // Intermediate products overflow and wrap in int arithmetic without throwing, so a
        // negative result is normal.
        return hash;
    }

}
