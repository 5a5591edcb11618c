/*
 * Holds one persisted row: a Scatter3DPK key plus a flat set of counts, spacings, min/max bounds,
 * correction values and flags, each with a plain getter and setter. The key is embedded as the
 * identifier through the annotated getter. Nothing here validates or derives values, and the
 * setters store any number given. equals, hashCode and toString each walk every field in
 * declaration order, so a new column has to be added to all three.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

/**
 * Database table <i>Scatter3D</i> class implementation.
 */
public class Scatter3D implements BaseSurveyObject<Scatter3DPK> {

    /**
     * Null until the keyed constructor or setCompId supplies it. equals and hashCode both accept a
     * null key.
     */
    private Scatter3DPK compId;
    /**
     * This field, quality and bottomActive are shorts, so an int from elsewhere needs a cast, and
     * that cast keeps only the low 16 bits.
     */
    private short observationType;
    /**
     * duration and pingCount are ints, so equals and hashCode use them directly with no bit
     * conversion.
     */
    private int duration;
    /**
     * The float columns from here on are compared and hashed by their bit patterns, not by ==; see
     * equals.
     */
    private float distanceInterval;
    private int pingCount;
    private float rangeDelta;
    private float thetaDelta;
    private float phiDelta;
    private float transducerDepth;
    /**
     * Each Min/Max pair from here on is stored independently, and no setter checks that a minimum
     * stays at or below its maximum.
     */
    private float rangeMin;
    private float rangeMax;
    private float thetaMin;
    private float thetaMax;
    private float phiMin;
    private float phiMax;
    private float depthMin;
    private float depthMax;
    private float frequencyMin;
    private float frequencyMax;
    private float bottomDepthMin;
    private float bottomDepthMax;
    private float thresholdMin;
    private float thresholdMax;
    /**
     * bubbleLayerThickness and bubbleCorrectionPerMeter are two independent floats, and nothing in
     * this class multiplies or combines them.
     */
    private float bubbleLayerThickness;
    private float bubbleCorrectionPerMeter;
    private float sv;
    /**
     * pctSv is stored and compared on its own and is not computed from sv in this class.
     */
    private float pctSv;
    /**
     * quality and bottomActive widen to int in hashCode and are added directly, so bottomActive is
     * the last term and is never multiplied.
     */
    private short quality;
    private short bottomActive;

    /**
     * Database default constructor.
     */
    public Scatter3D() {
    }

    /**
     * Main constructor.
     *
     * @param compId composite key
     */
    public Scatter3D(Scatter3DPK compId) {
        // Only the key is set here. Every other field keeps its default of 0 or 0.0f until its
        // setter runs.
        this.compId = compId;
    }

    @Override
    @EmbeddedId
    public Scatter3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(Scatter3DPK compId) {
        // Stores the reference itself, so later changes to the passed Scatter3DPK show through
        // this record.
        this.compId = compId;
    }

    public short getObservationType() {
        return observationType;
    }

    public void setObservationType(short observationType) {
        this.observationType = observationType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDistanceInterval() {
        return distanceInterval;
    }

    public void setDistanceInterval(float distanceInterval) {
        // Like every setter here, any float, including NaN or an infinity, is stored unchanged.
        this.distanceInterval = distanceInterval;
    }

    public int getPingCount() {
        return pingCount;
    }

    public void setPingCount(int pingCount) {
        this.pingCount = pingCount;
    }

    public float getRangeDelta() {
        return rangeDelta;
    }

    public void setRangeDelta(float rangeDelta) {
        this.rangeDelta = rangeDelta;
    }

    public float getThetaDelta() {
        return thetaDelta;
    }

    public void setThetaDelta(float thetaDelta) {
        this.thetaDelta = thetaDelta;
    }

    public float getPhiDelta() {
        return phiDelta;
    }

    public void setPhiDelta(float phiDelta) {
        this.phiDelta = phiDelta;
    }

    public float getTransducerDepth() {
        return transducerDepth;
    }

    public void setTransducerDepth(float transducerDepth) {
        this.transducerDepth = transducerDepth;
    }

    public float getRangeMin() {
        return rangeMin;
    }

    public void setRangeMin(float rangeMin) {
        this.rangeMin = rangeMin;
    }

    public float getRangeMax() {
        return rangeMax;
    }

    public void setRangeMax(float rangeMax) {
        this.rangeMax = rangeMax;
    }

    public float getThetaMin() {
        return thetaMin;
    }

    public void setThetaMin(float thetaMin) {
        this.thetaMin = thetaMin;
    }

    public float getThetaMax() {
        return thetaMax;
    }

    public void setThetaMax(float thetaMax) {
        this.thetaMax = thetaMax;
    }

    public float getPhiMin() {
        return phiMin;
    }

    public void setPhiMin(float phiMin) {
        this.phiMin = phiMin;
    }

    public float getPhiMax() {
        return phiMax;
    }

    public void setPhiMax(float phiMax) {
        this.phiMax = phiMax;
    }

    public float getDepthMin() {
        return depthMin;
    }

    public void setDepthMin(float depthMin) {
        this.depthMin = depthMin;
    }

    public float getDepthMax() {
        return depthMax;
    }

    public void setDepthMax(float depthMax) {
        this.depthMax = depthMax;
    }

    public float getFrequencyMin() {
        return frequencyMin;
    }

    public void setFrequencyMin(float frequencyMin) {
        this.frequencyMin = frequencyMin;
    }

    public float getFrequencyMax() {
        return frequencyMax;
    }

    public void setFrequencyMax(float frequencyMax) {
        this.frequencyMax = frequencyMax;
    }

    public float getBottomDepthMin() {
        return bottomDepthMin;
    }

    public void setBottomDepthMin(float bottomDepthMin) {
        this.bottomDepthMin = bottomDepthMin;
    }

    public float getBottomDepthMax() {
        return bottomDepthMax;
    }

    public void setBottomDepthMax(float bottomDepthMax) {
        this.bottomDepthMax = bottomDepthMax;
    }

    public float getThresholdMin() {
        return thresholdMin;
    }

    public void setThresholdMin(float thresholdMin) {
        this.thresholdMin = thresholdMin;
    }

    public float getThresholdMax() {
        return thresholdMax;
    }

    public void setThresholdMax(float thresholdMax) {
        this.thresholdMax = thresholdMax;
    }

    public float getBubbleLayerThickness() {
        return bubbleLayerThickness;
    }

    public void setBubbleLayerThickness(float bubbleLayerThickness) {
        this.bubbleLayerThickness = bubbleLayerThickness;
    }

    public float getBubbleCorrectionPerMeter() {
        return bubbleCorrectionPerMeter;
    }

    public void setBubbleCorrectionPerMeter(float bubbleCorrectionPerMeter) {
        this.bubbleCorrectionPerMeter = bubbleCorrectionPerMeter;
    }

    public float getSv() {
        return sv;
    }

    public void setSv(float sv) {
        this.sv = sv;
    }

    public float getPctSv() {
        return pctSv;
    }

    public void setPctSv(float pctSv) {
        this.pctSv = pctSv;
    }

    public short getQuality() {
        return quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public short getBottomActive() {
        return bottomActive;
    }

    public void setBottomActive(short bottomActive) {
        this.bottomActive = bottomActive;
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        // instanceof also rejects null, and an instance of a subclass passes this test.
        if (!(object instanceof Scatter3D)) {
            return false;
        }
        // Every column takes part, not only the key, so two rows with the same Scatter3DPK but any
        // differing value compare unequal.
        final Scatter3D that = (Scatter3D) object;
        // Float.floatToIntBits treats every NaN as one value and tells 0.0f from -0.0f. With ==,
        // NaN never equals itself and the two zeros are equal. For example, 0.0f maps to 0 but
        // -0.0f maps to 0x80000000, so rows that differ only in the sign of a zero are unequal.
        // Using the same bits here and in hashCode keeps the two methods consistent.
        return Objects.equals(compId, that.compId)
                && observationType == that.observationType
                && duration == that.duration
                && Float.floatToIntBits(distanceInterval) == Float.floatToIntBits(that.distanceInterval)
                && pingCount == that.pingCount
                && Float.floatToIntBits(rangeDelta) == Float.floatToIntBits(that.rangeDelta)
                && Float.floatToIntBits(thetaDelta) == Float.floatToIntBits(that.thetaDelta)
                && Float.floatToIntBits(phiDelta) == Float.floatToIntBits(that.phiDelta)
                && Float.floatToIntBits(transducerDepth) == Float.floatToIntBits(that.transducerDepth)
                && Float.floatToIntBits(rangeMin) == Float.floatToIntBits(that.rangeMin)
                && Float.floatToIntBits(rangeMax) == Float.floatToIntBits(that.rangeMax)
                && Float.floatToIntBits(thetaMin) == Float.floatToIntBits(that.thetaMin)
                && Float.floatToIntBits(thetaMax) == Float.floatToIntBits(that.thetaMax)
                && Float.floatToIntBits(phiMin) == Float.floatToIntBits(that.phiMin)
                && Float.floatToIntBits(phiMax) == Float.floatToIntBits(that.phiMax)
                && Float.floatToIntBits(depthMin) == Float.floatToIntBits(that.depthMin)
                && Float.floatToIntBits(depthMax) == Float.floatToIntBits(that.depthMax)
                && Float.floatToIntBits(frequencyMin) == Float.floatToIntBits(that.frequencyMin)
                && Float.floatToIntBits(frequencyMax) == Float.floatToIntBits(that.frequencyMax)
                && Float.floatToIntBits(bottomDepthMin) == Float.floatToIntBits(that.bottomDepthMin)
                && Float.floatToIntBits(bottomDepthMax) == Float.floatToIntBits(that.bottomDepthMax)
                && Float.floatToIntBits(thresholdMin) == Float.floatToIntBits(that.thresholdMin)
                && Float.floatToIntBits(thresholdMax) == Float.floatToIntBits(that.thresholdMax)
                && Float.floatToIntBits(bubbleLayerThickness) == Float.floatToIntBits(that.bubbleLayerThickness)
                && Float.floatToIntBits(bubbleCorrectionPerMeter) == Float.floatToIntBits(that.bubbleCorrectionPerMeter)
                && Float.floatToIntBits(sv) == Float.floatToIntBits(that.sv)
                && Float.floatToIntBits(pctSv) == Float.floatToIntBits(that.pctSv)
                && quality == that.quality
                && bottomActive == that.bottomActive;
    }

    @Override
    public int hashCode() {
        // The nesting folds in the key hash first and then each column in declaration order. Each
        // step multiplies by 31 and adds the next term, and int overflow wraps silently. A null
        // key adds 0, so a default-constructed row hashes to 0. Float terms add their raw bit
        // patterns, so a distanceInterval of 1.0f contributes 0x3F800000, that is 1065353216,
        // before the later multiplications. A new column needs one more leading 31 * ( and its own
        // + term.
        return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31
                * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31
                * (31 * (31 * (31 * Objects.hashCode(compId) + observationType) + duration) + Float.floatToIntBits(distanceInterval)) + pingCount) + Float.floatToIntBits(rangeDelta))
                + Float.floatToIntBits(thetaDelta))
                + Float.floatToIntBits(phiDelta))
                + Float.floatToIntBits(transducerDepth))
                + Float.floatToIntBits(rangeMin))
                + Float.floatToIntBits(rangeMax))
                + Float.floatToIntBits(thetaMin))
                + Float.floatToIntBits(thetaMax))
                + Float.floatToIntBits(phiMin))
                + Float.floatToIntBits(phiMax))
                + Float.floatToIntBits(depthMin))
                + Float.floatToIntBits(depthMax))
                + Float.floatToIntBits(frequencyMin))
                + Float.floatToIntBits(frequencyMax))
                + Float.floatToIntBits(bottomDepthMin))
                + Float.floatToIntBits(bottomDepthMax))
                + Float.floatToIntBits(thresholdMin))
                + Float.floatToIntBits(thresholdMax))
                + Float.floatToIntBits(bubbleLayerThickness))
                + Float.floatToIntBits(bubbleCorrectionPerMeter))
                + Float.floatToIntBits(sv))
                + Float.floatToIntBits(pctSv))
                + quality) + bottomActive;
    }

    @Override
    public String toString() {
        // Floats print in Float.toString form, so NaN and -0.0 appear literally, matching the
        // distinctions equals draws.
        return "Scatter3D{"
                + "compId=" + compId
                + ", observationType=" + observationType
                + ", duration=" + duration
                + ", distanceInterval=" + distanceInterval
                + ", pingCount=" + pingCount
                + ", rangeDelta=" + rangeDelta
                + ", thetaDelta=" + thetaDelta
                + ", phiDelta=" + phiDelta
                + ", transducerDepth=" + transducerDepth
                + ", rangeMin=" + rangeMin
                + ", rangeMax=" + rangeMax
                + ", thetaMin=" + thetaMin
                + ", thetaMax=" + thetaMax
                + ", phiMin=" + phiMin
                + ", phiMax=" + phiMax
                + ", depthMin=" + depthMin
                + ", depthMax=" + depthMax
                + ", frequencyMin=" + frequencyMin
                + ", frequencyMax=" + frequencyMax
                + ", bottomDepthMin=" + bottomDepthMin
                + ", bottomDepthMax=" + bottomDepthMax
                + ", thresholdMin=" + thresholdMin
                + ", thresholdMax=" + thresholdMax
                + ", bubbleLayerThickness=" + bubbleLayerThickness
                + ", bubbleCorrectionPerMeter=" + bubbleCorrectionPerMeter
                + ", sv=" + sv
                + ", pctSv=" + pctSv
                + ", quality=" + quality
                + ", bottomActive=" + bottomActive
                + '}';
    }

}
