/*
 * Maps one Scatter2D row, a set of counts, range and theta steps and bounds, depth, frequency and
 * threshold limits, sv and two short flags, stored under the eight-part embedded key Scatter2DPK.
 * The join columns of its two lazy many-to-one associations carry the same names as key fields.
 * Five of them (nation, platform, survey, type2D, object2D) lead to the owning ScatterObject2D,
 * and scatterType2D leads to ScatterType2D. ScatterData2D rows point back here through all eight
 * key columns. equals, hashCode and toString read only the key and the scalar properties, never
 * the associations.
 */
package no.torteno.prombe.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * Hibernate data layer object for Scatter2D data.
 */
@Entity
@ColumnOrder({
    "nation", "platform", "survey", "type2D", "object2D", "scatterType2D",
    "observationDate", "observationTime", "observationType", "duration",
    "distanceInterval", "pingCount", "rangeDelta", "thetaDelta",
    "rangeMin", "rangeMax", "thetaMin", "thetaMax",
    "transducerDepth", "upperInterpretationDepth", "lowerInterpretationDepth", "frequencyMin",
    "frequencyMax", "bottomDepthMin", "bottomDepthMax", "thresholdMin",
    "thresholdMax", "bubbleLayerThickness", "sv", "pctSv",
    "quality", "bottomActive"
})
public class Scatter2D implements BaseSurveyObject<Scatter2DPK> {

    // Fields    
    private Scatter2DPK compId;

    // Properties
    private short observationType;
    private int duration;
    private float distanceInterval;
    private int pingCount;
    private float rangeDelta;
    private float thetaDelta;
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
    // ScatterData2D has its own sv per key, but nothing in this class derives this value from
    // those rows; it is set only through setSv.
    private float sv;
    private float pctSv;
    private short quality;
    private short bottomActive;

    // Associations
    private ScatterType2D scatterType2D;
    // Owning side of the link that ScatterObject2D.scatter2Ds declares with mappedBy
    // "scatterObject2D", so the property name of getScatterObject2D must stay as it is or that
    // mapping no longer resolves.
    private ScatterObject2D scatterObject2D;

    /**
     * default constructor
     */
    public Scatter2D() {
    }

    // Sets only the key. Every scalar property stays at zero and both associations stay null until
    // their setters are called.
    public Scatter2D(Scatter2DPK compId) {
        this.compId = compId;
    }

    // The embedded id annotation sits on this getter, so JPA uses property access for the whole
    // class. Any further mapping annotation must go on a getter, as the association getters below
    // do, and not on a field.
    @Override
    @EmbeddedId
    public Scatter2DPK getCompId() {
        return compId;
    }

    // Replaces the key object as a whole. Because equals and hashCode both depend on compId, set
    // it before the entity is put into a hash-based collection, not while it is inside one.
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

    public void setBottomActive(short bottomActive) {
        this.bottomActive = bottomActive;
    }

    // Lazy many-to-one to ScatterType2D, joined on the single column scatterType2D, which has the
    // same name as the key field Scatter2DPK.scatterType2D. The referenced row is loaded on first
    // access, so reading its properties after the session has closed may fail.
    @MapsId("compId")
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
        @JoinColumn(
                name = "scatterType2D",
                referencedColumnName = "scatterType2D")})
    public ScatterType2D getScatterType2D() {
        return this.scatterType2D;
    }

    // Changes only the in-memory reference. The scatterType2D value inside compId is a separate
    // field that this setter leaves untouched, so the two must be kept in agreement by the caller.
    public void setScatterType2D(ScatterType2D scatterType2D) {
        this.scatterType2D = scatterType2D;
    }

    // Lazy many-to-one joined on five columns matching the five fields of ScatterObject2DPK and
    // the first five fields of this entity's key. scatterType2D, observationDate and
    // observationTime are not part of this join, so one ScatterObject2D can own many Scatter2D
    // rows that differ only in those three values.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns({
        @JoinColumn(
                name = "nation",
                referencedColumnName = "nation"),
        @JoinColumn(
                name = "platform",
                referencedColumnName = "platform"),
        @JoinColumn(
                name = "survey",
                referencedColumnName = "survey"),
        @JoinColumn(
                name = "type2D",
                referencedColumnName = "type2D"),
        @JoinColumn(
                name = "object2D",
                referencedColumnName = "object2D")
    })
    public ScatterObject2D getScatterObject2D() {
        return scatterObject2D;
    }

    // Neither updates the five matching values in compId nor adds this entity to the scatter2Ds
    // set of the new owner or removes it from the old one. In-memory copies of those sets stay as
    // they were unless the caller changes them too.
    public void setScatterObject2D(ScatterObject2D scatterObject2D) {
        this.scatterObject2D = scatterObject2D;
    }

    // Prints the key through Scatter2DPK.toString, then every scalar property, but neither
    // association, so logging an entity does not load the lazily fetched rows.
    @Override
    public String toString() {
        return "Scatter2D{" + "compId=" + compId + ", observationType=" + observationType + ", duration=" + duration + ", distanceInterval=" + distanceInterval + ", pingCount=" + pingCount + ", rangeDelta=" + rangeDelta + ", thetaDelta=" + thetaDelta + ", rangeMin=" + rangeMin + ", rangeMax=" + rangeMax + ", thetaMin=" + thetaMin + ", thetaMax=" + thetaMax + ", transducerDepth=" + transducerDepth + ", upperInterpretationDepth=" + upperInterpretationDepth + ", lowerInterpretationDepth=" + lowerInterpretationDepth + ", frequencyMin=" + frequencyMin + ", frequencyMax=" + frequencyMax + ", bottomDepthMin=" + bottomDepthMin + ", bottomDepthMax=" + bottomDepthMax + ", thresholdMin=" + thresholdMin + ", thresholdMax=" + thresholdMax + ", bubbleLayerThickness=" + bubbleLayerThickness + ", sv=" + sv + ", pctSv=" + pctSv + ", quality=" + quality + ", bottomActive=" + bottomActive + '}';
    }

    // Two Scatter2D objects are equal when their keys match and all 24 scalar properties match;
    // associations are ignored. instanceof is false for null, so a null argument returns false.
    // Two null keys count as equal through Objects.equals.
    @Override
    @SuppressWarnings({"EqualsWhichDoesntCheckParameterClass", "EqualsAndHashcode"})
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        // The short and int fields are boxed by Objects.equals, which gives the same result as ==.
        // Float fields are compared by floatToIntBits, so NaN equals NaN while 0.0f and -0.0f are
        // different, in step with how hashCode mixes them.
        return (o instanceof Scatter2D && (Objects.equals(compId, ((Scatter2D) o).compId)
                && Objects.equals(observationType, ((Scatter2D) o).observationType)
                && Objects.equals(duration, ((Scatter2D) o).duration)
                && Float.floatToIntBits(distanceInterval) == Float.floatToIntBits(((Scatter2D) o).distanceInterval)
                && Objects.equals(pingCount, ((Scatter2D) o).pingCount)
                && Float.floatToIntBits(rangeDelta) == Float.floatToIntBits(((Scatter2D) o).rangeDelta)
                && Float.floatToIntBits(thetaDelta) == Float.floatToIntBits(((Scatter2D) o).thetaDelta)
                && Float.floatToIntBits(rangeMin) == Float.floatToIntBits(((Scatter2D) o).rangeMin)
                && Float.floatToIntBits(rangeMax) == Float.floatToIntBits(((Scatter2D) o).rangeMax)
                && Float.floatToIntBits(thetaMin) == Float.floatToIntBits(((Scatter2D) o).thetaMin)
                && Float.floatToIntBits(thetaMax) == Float.floatToIntBits(((Scatter2D) o).thetaMax)
                && Float.floatToIntBits(transducerDepth) == Float.floatToIntBits(((Scatter2D) o).transducerDepth)
                && Float.floatToIntBits(upperInterpretationDepth) == Float.floatToIntBits(((Scatter2D) o).upperInterpretationDepth)
                && Float.floatToIntBits(lowerInterpretationDepth) == Float.floatToIntBits(((Scatter2D) o).lowerInterpretationDepth)
                && Float.floatToIntBits(frequencyMin) == Float.floatToIntBits(((Scatter2D) o).frequencyMin)
                && Float.floatToIntBits(frequencyMax) == Float.floatToIntBits(((Scatter2D) o).frequencyMax)
                && Float.floatToIntBits(bottomDepthMin) == Float.floatToIntBits(((Scatter2D) o).bottomDepthMin)
                && Float.floatToIntBits(bottomDepthMax) == Float.floatToIntBits(((Scatter2D) o).bottomDepthMax)
                && Float.floatToIntBits(thresholdMin) == Float.floatToIntBits(((Scatter2D) o).thresholdMin)
                && Float.floatToIntBits(thresholdMax) == Float.floatToIntBits(((Scatter2D) o).thresholdMax)
                && Float.floatToIntBits(bubbleLayerThickness) == Float.floatToIntBits(((Scatter2D) o).bubbleLayerThickness)
                && Float.floatToIntBits(sv) == Float.floatToIntBits(((Scatter2D) o).sv)
                && Float.floatToIntBits(pctSv) == Float.floatToIntBits(((Scatter2D) o).pctSv)
                && Objects.equals(quality, ((Scatter2D) o).quality)
                && Objects.equals(bottomActive, ((Scatter2D) o).bottomActive)));
    }

    // Starts from the key's hash and folds in each property with the multiplier 31, in the same
    // order as equals, so equal objects always get equal hashes. Short fields widen with their
    // sign and float fields go through floatToIntBits. Int overflow wraps silently. Example: with
    // a key hash of 0, observationType 2 and duration 5, the first two steps give 31*0+2 = 2, then
    // 31*2+5 = 67.
    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 for a null compId, so an entity whose key has not been set
        // yet still hashes without an exception.
        int hash = Objects.hashCode(this.compId);
        hash = 31 * hash + this.observationType;
        hash = 31 * hash + this.duration;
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
        // Boxing to Short changes nothing, since Short.hashCode returns the value itself. This
        // step adds the same number as the unboxed short fields above it.
        hash = 31 * hash + Objects.hashCode(this.quality);
        hash = 31 * hash + Objects.hashCode(this.bottomActive);
        return hash;
    }
}
