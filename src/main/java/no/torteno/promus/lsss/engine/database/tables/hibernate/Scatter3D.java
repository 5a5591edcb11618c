/*
 * Maps one row of 3D scatter measurements: an embedded key plus about thirty scalar values such as
 * range, angle, depth, frequency and threshold bounds and sv figures. The row also links lazily to
 * its ScatterObject3D through join columns that are part of the key, so the link and the key share
 * columns. equals, hashCode and toString cover the key and every scalar but never the link, so
 * none of them loads the associated object. A new scalar must be added to its getter and setter
 * pair, equals, hashCode, toString and ColumnOrder to stay consistent.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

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

@Entity
@ColumnOrder({"nation", "platform", "survey", "object3D", "scatterType3D",
  "observationDate", "observationTime", "observationType", "duration",
  "distanceInterval", "pingCount", "rangeDelta", "thetaDelta", "phiDelta",
  "rangeMin", "rangeMax", "thetaMin", "thetaMax", "phiMin", "phiMax",
  "depthMin", "depthMax", "frequencyMin", "frequencyMax",
  "bottomDepthMin", "bottomDepthMax", "thresholdMin", "thresholdMax",
  "bubbleLayerThickness", "bubbleCorrectionPerMeter", "sv", "pctSv",
  "quality", "bottomActive", "transducerDepth"})
public class Scatter3D implements BaseSurveyObject<Scatter3DPK> {

  // Embedded key; its fields become the leading columns of the table, and four of them are also
  // the join columns to ScatterObject3D.
  private Scatter3DPK compId;
  private short observationType;
  private int duration;
  // Several floats share one declaration; with property access only those with a getter and setter
  // pair below are mapped, so a field added here without accessors would not be stored.
  private float distanceInterval, rangeDelta, thetaDelta, phiDelta, transducerDepth;
  private float rangeMin, rangeMax, thetaMin, thetaMax;
  private float phiMin, phiMax, depthMin, depthMax;
  private float frequencyMin, frequencyMax;
  private float bottomDepthMin, bottomDepthMax;
  private float thresholdMin, thresholdMax;
  private float bubbleLayerThickness, bubbleCorrectionPerMeter;
  // Both sv values are compared and hashed by their bit patterns, not with ==.
  private float sv, pctSv;
  private int pingCount;
  private short quality, bottomActive;

  // Owning side of the link to ScatterObject3D; ScatterObject3D.getScatter3Ds is the inverse that
  // reads it.
  private ScatterObject3D scatterObject3D;

  // Needed by JPA to instantiate rows before filling them through the setters.
  public Scatter3D() {
  }

  // Sets only the key; every measurement starts at 0 and the link at null until the setters run.
  public Scatter3D(Scatter3DPK compId) {
    this.compId = compId;
  }

  // Placing @EmbeddedId on the getter is what selects property access for the whole entity.
  @Override
  @EmbeddedId
  public Scatter3DPK getCompId() {
    return compId;
  }

  @Override
  public void setCompId(Scatter3DPK compId) {
    this.compId = compId;
  }

  public short getObservationType() {
    return observationType;
  }

  // Stored unchecked; any short is accepted.
  public void setObservationType(short observationType) {
    this.observationType = observationType;
  }

  public int getDuration() {
    return duration;
  }

  // Stored unchecked; negative values are accepted.
  public void setDuration(int duration) {
    this.duration = duration;
  }

  public float getDistanceInterval() {
    return distanceInterval;
  }

  public void setDistanceInterval(float distanceInterval) {
    this.distanceInterval = distanceInterval;
  }

  public int getPingCount() {
    return pingCount;
  }

  // Stored unchecked; zero and negative counts are accepted.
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

  // Each bound setter stores one value unchecked; nothing here keeps rangeMin at or below
  // rangeMax, and the same holds for the other min and max pairs.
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

  // Accepts NaN; because equals compares floatToIntBits, which maps every NaN to one pattern, two
  // rows whose sv is NaN still compare equal.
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

  // Loaded lazily, so reading it outside an open session may fail when the proxy is first touched.
  // @MapsId ties the link to the embedded id, so the four join columns below are the key columns
  // nation, platform, survey and object3D rather than extra columns.
  @ManyToOne(fetch = FetchType.LAZY)
  @MapsId("compId")
  @JoinColumns({
    @JoinColumn(name = "nation", referencedColumnName = "nation"),
    @JoinColumn(name = "platform", referencedColumnName = "platform"),
    @JoinColumn(name = "survey", referencedColumnName = "survey"),
    @JoinColumn(name = "object3D", referencedColumnName = "object3D")})
  public ScatterObject3D getScatterObject3D() {
    return scatterObject3D;
  }

  // Sets only this side; the scatter3Ds set on the ScatterObject3D is not updated here, so
  // in-memory code that reads that set must add this row itself.
  public void setScatterObject3D(ScatterObject3D scatterObject3D) {
    this.scatterObject3D = scatterObject3D;
  }

  // Floats are compared with Float.floatToIntBits, matching hashCode: NaN equals NaN, while 0.0f
  // and -0.0f differ because their bit patterns are 0 and 0x80000000.
  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof Scatter3D other
        && (Objects.equals(compId, other.compId)
        && observationType == other.observationType
        && duration == other.duration
        && Float.floatToIntBits(distanceInterval) == Float.floatToIntBits(other.distanceInterval)
        && pingCount == other.pingCount
        && Float.floatToIntBits(rangeDelta) == Float.floatToIntBits(other.rangeDelta)
        && Float.floatToIntBits(thetaDelta) == Float.floatToIntBits(other.thetaDelta)
        && Float.floatToIntBits(phiDelta) == Float.floatToIntBits(other.phiDelta)
        && Float.floatToIntBits(transducerDepth) == Float.floatToIntBits(other.transducerDepth)
        && Float.floatToIntBits(rangeMin) == Float.floatToIntBits(other.rangeMin)
        && Float.floatToIntBits(rangeMax) == Float.floatToIntBits(other.rangeMax)
        && Float.floatToIntBits(thetaMin) == Float.floatToIntBits(other.thetaMin)
        && Float.floatToIntBits(thetaMax) == Float.floatToIntBits(other.thetaMax)
        && Float.floatToIntBits(phiMin) == Float.floatToIntBits(other.phiMin)
        && Float.floatToIntBits(phiMax) == Float.floatToIntBits(other.phiMax)
        && Float.floatToIntBits(depthMin) == Float.floatToIntBits(other.depthMin)
        && Float.floatToIntBits(depthMax) == Float.floatToIntBits(other.depthMax)
        && Float.floatToIntBits(frequencyMin) == Float.floatToIntBits(other.frequencyMin)
        && Float.floatToIntBits(frequencyMax) == Float.floatToIntBits(other.frequencyMax)
        && Float.floatToIntBits(bottomDepthMin) == Float.floatToIntBits(other.bottomDepthMin)
        && Float.floatToIntBits(bottomDepthMax) == Float.floatToIntBits(other.bottomDepthMax)
        && Float.floatToIntBits(thresholdMin) == Float.floatToIntBits(other.thresholdMin)
        && Float.floatToIntBits(thresholdMax) == Float.floatToIntBits(other.thresholdMax)
        && Float.floatToIntBits(bubbleLayerThickness) == Float.floatToIntBits(other.bubbleLayerThickness)
        && Float.floatToIntBits(bubbleCorrectionPerMeter) == Float.floatToIntBits(other.bubbleCorrectionPerMeter)
        && Float.floatToIntBits(sv) == Float.floatToIntBits(other.sv)
        && Float.floatToIntBits(pctSv) == Float.floatToIntBits(other.pctSv)
        && quality == other.quality
        && bottomActive == other.bottomActive);
  }

  @Override
  public int hashCode() {
    // Folds the same 29 values in the same order as equals, multiplying by 31 at each step; int
    // overflow wraps silently, which keeps the result deterministic. A field added to equals must
    // be folded in here too, or equal objects could hash differently.
    return 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * (31
      * (31 * (31 * (31 * (31 * (31 * (31
      * (31 * (31 * (31 * (31 * Objects.hashCode(compId) + observationType) + duration)
      + Float.floatToIntBits(distanceInterval)) + pingCount)
      + Float.floatToIntBits(rangeDelta)) + Float.floatToIntBits(thetaDelta)) + Float.floatToIntBits(phiDelta))
      + Float.floatToIntBits(transducerDepth)) + Float.floatToIntBits(rangeMin)) + Float.floatToIntBits(rangeMax))
      + Float.floatToIntBits(thetaMin)) + Float.floatToIntBits(thetaMax)) + Float.floatToIntBits(phiMin))
      + Float.floatToIntBits(phiMax)) + Float.floatToIntBits(depthMin)) + Float.floatToIntBits(depthMax))
      + Float.floatToIntBits(frequencyMin)) + Float.floatToIntBits(frequencyMax)) + Float.floatToIntBits(bottomDepthMin))
      + Float.floatToIntBits(bottomDepthMax)) + Float.floatToIntBits(thresholdMin)) + Float.floatToIntBits(thresholdMax))
      + Float.floatToIntBits(bubbleLayerThickness)) + Float.floatToIntBits(bubbleCorrectionPerMeter))
      + Float.floatToIntBits(sv)) + Float.floatToIntBits(pctSv)) + (int) quality) + (int) bottomActive;
  }

  @Override
  public String toString() {
    // Leaves out scatterObject3D so printing a row never triggers the lazy load; floats print in
    // Float.toString form.
    return "Scatter3D{" + "compId=" + compId + ", observationType=" + observationType
        + ", duration=" + duration + ", distanceInterval=" + distanceInterval
        + ", pingCount=" + pingCount + ", rangeDelta=" + rangeDelta
        + ", thetaDelta=" + thetaDelta + ", phiDelta=" + phiDelta
        + ", transducerDepth=" + transducerDepth + ", rangeMin=" + rangeMin
        + ", rangeMax=" + rangeMax + ", thetaMin=" + thetaMin
        + ", thetaMax=" + thetaMax + ", phiMin=" + phiMin
        + ", phiMax=" + phiMax + ", depthMin=" + depthMin
        + ", depthMax=" + depthMax + ", frequencyMin=" + frequencyMin
        + ", frequencyMax=" + frequencyMax + ", bottomDepthMin=" + bottomDepthMin
        + ", bottomDepthMax=" + bottomDepthMax + ", thresholdMin=" + thresholdMin
        + ", thresholdMax=" + thresholdMax + ", bubbleLayerThickness=" + bubbleLayerThickness
        + ", bubbleCorrectionPerMeter=" + bubbleCorrectionPerMeter + ", sv="
        + sv + ", pctSv=" + pctSv + ", quality=" + quality + ", bottomActive=" + bottomActive + '}';
  }

}
