/*
 * Stores one row of shape figures for a 3D school object under a SchoolMorphology3DPK key:
 * observation date and time as ints, a reference box given by position, orientation and
 * dimensions, maximum extents, surface, volume, roughness, sphericity and elongation, quality and
 * coverage shorts, distances to bottom and surface, and counts of acoustic categories, holes and
 * kernels. It also links to a ScatterObject3D, a set of SchoolData3D, a SchoolPosition3D, a
 * BoxRefType3D and a SchoolObjectType3D, which the all-argument constructor accepts as nullable.
 * equals, hashCode and toString cover the key and every scalar field but none of these links.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;

import org.jspecify.annotations.Nullable;

public class SchoolMorphology3D implements BaseSurveyObject<SchoolMorphology3DPK> {

    /**
     * The key carries its own schoolObjectType3D short apart from the schoolObjectType3D reference
     * below, and no setter here keeps the two in step.
     */
    private SchoolMorphology3DPK compId;

    /**
     * Plain ints compared and hashed as numbers; the class imposes no date or time format on them.
     */
    private int observationDate;

    private int observationTime;

    /**
     * Short code kept separately from the boxRefType3D reference; setting one never changes the
     * other.
     */
    private short boxReference;

    /**
     * All float columns are 32-bit and compared by exact bit pattern in equals, so values from
     * calculations that round differently compare unequal even when the gap is tiny.
     */
    private float boxOrientation;

    private float boxDepth;

    private float boxThickness;

    private float boxLength;

    private float boxWidth;

    /**
     * Like the other floats, latitude and longitude carry about seven significant digits, so a
     * coordinate near 60 degrees moves in steps of roughly 4e-6.
     */
    private float boxLatitude;

    private float boxLongitude;

    private float boxDistanceToVessel;

    private float maxThickness;

    private float maxLength;

    private float maxWidth;

    private float surface;

    private float volume;

    private float roughness3D;

    private float sphericity;

    private float elongationMax;

    private float elongationMin;

    /**
     * Shorts, so values must fit between -32768 and 32767, and they widen with their sign when
     * hashed.
     */
    private short quality;

    private short schoolCovered;

    /**
     * Three float distances stored independently; nothing here derives one from another, so
     * callers must keep them consistent.
     */
    private float distanceToBottom;

    private float distanceToSurface;

    private float bottomDepth;

    private int nmbAcousticCategories;

    /**
     * nmbHoles and nmbKernels are shorts, unlike the int nmbAcousticCategories, so an int count
     * needs a cast before setNmbHoles or setNmbKernels, and casting 40000 yields -25536.
     */
    private short nmbHoles;

    private short nmbKernels;

    /**
     * Reference to the related ScatterObject3D, set only through the constructor or its setter and
     * never consulted by equals.
     */
    private ScatterObject3D scatterObject3D;

    /**
     * Held as the caller's Set reference with no copy, and left out of equals, hashCode and
     * toString, so comparing or printing never iterates it.
     */
    private Set<SchoolData3D> schoolData3D;

    /**
     * The field is named schoolPosition while its type is SchoolPosition3D; the accessors follow
     * the field name as getSchoolPosition and setSchoolPosition.
     */
    private SchoolPosition3D schoolPosition;

    private BoxRefType3D boxRefType3D;

    /**
     * Reference to a SchoolObjectType3D row, whose own equals compares id, name and description.
     */
    private SchoolObjectType3D schoolObjectType3D;

    /**
     * No-argument constructor for JPA; leaves every reference null and every number zero.
     */
    public SchoolMorphology3D() {
    }

    /**
     * Assigns every argument in declaration order, with the five trailing references allowed to be
     * null; the long run of float parameters gives no type help, so swapping two adjacent floats
     * still compiles.
     */
    public SchoolMorphology3D(
            SchoolMorphology3DPK compId,
            int observationDate,
            int observationTime,
            short boxReference,
            float boxOrientation,
            float boxDepth,
            float boxThickness,
            float boxLength,
            float boxWidth,
            float boxLatitude,
            float boxLongitude,
            float boxDistanceToVessel,
            float maxThickness,
            float maxLength,
            float maxWidth,
            float surface,
            float volume,
            float roughness3D,
            float sphericity,
            float elongationMax,
            float elongationMin,
            short quality,
            short schoolCovered,
            float distanceToBottom,
            float distanceToSurface,
            float bottomDepth,
            int nmbAcousticCategories,
            short nmbHoles,
            short nmbKernels,
            @Nullable ScatterObject3D scatterObject3D,
            @Nullable Set<SchoolData3D> schoolData3D,
            @Nullable SchoolPosition3D schoolPosition,
            @Nullable BoxRefType3D boxRefType3D,
            @Nullable SchoolObjectType3D schoolObjectType3D) {
        this.compId = compId;
        this.observationDate = observationDate;
        this.observationTime = observationTime;
        this.boxReference = boxReference;
        this.boxOrientation = boxOrientation;
        this.boxDepth = boxDepth;
        this.boxThickness = boxThickness;
        this.boxLength = boxLength;
        this.boxWidth = boxWidth;
        this.boxLatitude = boxLatitude;
        this.boxLongitude = boxLongitude;
        this.boxDistanceToVessel = boxDistanceToVessel;
        this.maxThickness = maxThickness;
        this.maxLength = maxLength;
        this.maxWidth = maxWidth;
        this.surface = surface;
        this.volume = volume;
        this.roughness3D = roughness3D;
        this.sphericity = sphericity;
        this.elongationMax = elongationMax;
        this.elongationMin = elongationMin;
        this.quality = quality;
        this.schoolCovered = schoolCovered;
        this.distanceToBottom = distanceToBottom;
        this.distanceToSurface = distanceToSurface;
        this.bottomDepth = bottomDepth;
        this.nmbAcousticCategories = nmbAcousticCategories;
        this.nmbHoles = nmbHoles;
        this.nmbKernels = nmbKernels;
        this.scatterObject3D = scatterObject3D;
        this.schoolData3D = schoolData3D;
        this.schoolPosition = schoolPosition;
        this.boxRefType3D = boxRefType3D;
        this.schoolObjectType3D = schoolObjectType3D;

    }

    /**
     * The id annotation sits on the getter, which under JPA's access rules makes the provider read
     * and write mapped state through these accessors.
     */
    @EmbeddedId
    @Override
    public SchoolMorphology3DPK getCompId() {
        return compId;
    }

    /**
     * Changing the key after the object is in a hash-based collection changes its hashCode, as do
     * all the scalar setters below, so such an instance must not be modified while stored there.
     */
    @Override
    public void setCompId(SchoolMorphology3DPK compId) {
        this.compId = compId;
    }

    public int getObservationDate() {
        return observationDate;
    }

    public void setObservationDate(int observationDate) {
        this.observationDate = observationDate;
    }

    public int getObservationTime() {
        return observationTime;
    }

    public void setObservationTime(int observationTime) {
        this.observationTime = observationTime;
    }

    public short getBoxReference() {
        return boxReference;
    }

    public void setBoxReference(short boxReference) {
        this.boxReference = boxReference;
    }

    public float getBoxOrientation() {
        return boxOrientation;
    }

    public void setBoxOrientation(float boxOrientation) {
        this.boxOrientation = boxOrientation;
    }

    public float getBoxDepth() {
        return boxDepth;
    }

    public void setBoxDepth(float boxDepth) {
        this.boxDepth = boxDepth;
    }

    public float getBoxThickness() {
        return boxThickness;
    }

    public void setBoxThickness(float boxThickness) {
        this.boxThickness = boxThickness;
    }

    public float getBoxLength() {
        return boxLength;
    }

    public void setBoxLength(float boxLength) {
        this.boxLength = boxLength;
    }

    public float getBoxWidth() {
        return boxWidth;
    }

    public void setBoxWidth(float boxWidth) {
        this.boxWidth = boxWidth;
    }

    public float getBoxLatitude() {
        return boxLatitude;
    }

    public void setBoxLatitude(float boxLatitude) {
        this.boxLatitude = boxLatitude;
    }

    public float getBoxLongitude() {
        return boxLongitude;
    }

    public void setBoxLongitude(float boxLongitude) {
        this.boxLongitude = boxLongitude;
    }

    public float getBoxDistanceToVessel() {
        return boxDistanceToVessel;
    }

    public void setBoxDistanceToVessel(float boxDistanceToVessel) {
        this.boxDistanceToVessel = boxDistanceToVessel;
    }

    public float getMaxThickness() {
        return maxThickness;
    }

    public void setMaxThickness(float maxThickness) {
        this.maxThickness = maxThickness;
    }

    public float getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(float maxLength) {
        this.maxLength = maxLength;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getSurface() {
        return surface;
    }

    public void setSurface(float surface) {
        this.surface = surface;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getRoughness3D() {
        return roughness3D;
    }

    public void setRoughness3D(float roughness3D) {
        this.roughness3D = roughness3D;
    }

    public float getSphericity() {
        return sphericity;
    }

    public void setSphericity(float sphericity) {
        this.sphericity = sphericity;
    }

    public float getElongationMax() {
        return elongationMax;
    }

    public void setElongationMax(float elongationMax) {
        this.elongationMax = elongationMax;
    }

    public float getElongationMin() {
        return elongationMin;
    }

    public void setElongationMin(float elongationMin) {
        this.elongationMin = elongationMin;
    }

    public short getQuality() {
        return quality;
    }

    public void setQuality(short quality) {
        this.quality = quality;
    }

    public short getSchoolCovered() {
        return schoolCovered;
    }

    public void setSchoolCovered(short schoolCovered) {
        this.schoolCovered = schoolCovered;
    }

    public float getDistanceToBottom() {
        return distanceToBottom;
    }

    public void setDistanceToBottom(float distanceToBottom) {
        this.distanceToBottom = distanceToBottom;
    }

    public float getDistanceToSurface() {
        return distanceToSurface;
    }

    public void setDistanceToSurface(float distanceToSurface) {
        this.distanceToSurface = distanceToSurface;
    }

    public float getBottomDepth() {
        return bottomDepth;
    }

    public void setBottomDepth(float bottomDepth) {
        this.bottomDepth = bottomDepth;
    }

    public int getNmbAcousticCategories() {
        return nmbAcousticCategories;
    }

    public void setNmbAcousticCategories(int nmbAcousticCategories) {
        this.nmbAcousticCategories = nmbAcousticCategories;
    }

    public short getNmbHoles() {
        return nmbHoles;
    }

    public void setNmbHoles(short nmbHoles) {
        this.nmbHoles = nmbHoles;
    }

    public short getNmbKernels() {
        return nmbKernels;
    }

    public void setNmbKernels(short nmbKernels) {
        this.nmbKernels = nmbKernels;
    }

    /**
     * Returns the stored reference, which is null after the no-argument constructor or when null
     * was passed in.
     */
    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    public Set<SchoolData3D> getSchoolData3D() {
        return schoolData3D;
    }

    /**
     * Stores the given Set itself, so later changes made through the caller's reference show up
     * here and the reverse.
     */
    public void setSchoolData3D(Set<SchoolData3D> schoolData3D) {
        this.schoolData3D = schoolData3D;
    }

    public SchoolPosition3D getSchoolPosition() {
        return schoolPosition;
    }

    public void setSchoolPosition(SchoolPosition3D schoolPosition) {
        this.schoolPosition = schoolPosition;
    }

    public BoxRefType3D getBoxRefType3D() {
        return boxRefType3D;
    }

    public void setBoxRefType3D(BoxRefType3D boxRefType3D) {
        this.boxRefType3D = boxRefType3D;
    }

    public SchoolObjectType3D getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(SchoolObjectType3D schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        // Identity check first, so comparing an instance with itself skips the long field chain.
        if(this == o) return true;

        // instanceof rejects null; fields are compared in declaration order with floats through
        // Float.floatToIntBits, so NaN matches NaN and 0.0f does not match -0.0f, and the five
        // references are not compared.
        return (o instanceof SchoolMorphology3D) && ( Objects.equals(compId, ((SchoolMorphology3D)o).compId) &&
            observationDate == ((SchoolMorphology3D)o).observationDate &&
            observationTime == ((SchoolMorphology3D)o).observationTime &&
            boxReference == ((SchoolMorphology3D)o).boxReference &&
            Float.floatToIntBits(boxOrientation) == Float.floatToIntBits(((SchoolMorphology3D)o).boxOrientation) &&
            Float.floatToIntBits(boxDepth) == Float.floatToIntBits(((SchoolMorphology3D)o).boxDepth) &&
            Float.floatToIntBits(boxThickness) == Float.floatToIntBits(((SchoolMorphology3D)o).boxThickness) &&
            Float.floatToIntBits(boxLength) == Float.floatToIntBits(((SchoolMorphology3D)o).boxLength) &&
            Float.floatToIntBits(boxWidth) == Float.floatToIntBits(((SchoolMorphology3D)o).boxWidth) &&
            Float.floatToIntBits(boxLatitude) == Float.floatToIntBits(((SchoolMorphology3D)o).boxLatitude) &&
            Float.floatToIntBits(boxLongitude) == Float.floatToIntBits(((SchoolMorphology3D)o).boxLongitude) &&
            Float.floatToIntBits(boxDistanceToVessel) == Float.floatToIntBits(((SchoolMorphology3D)o).boxDistanceToVessel) &&
            Float.floatToIntBits(maxThickness) == Float.floatToIntBits(((SchoolMorphology3D)o).maxThickness) &&
            Float.floatToIntBits(maxLength) == Float.floatToIntBits(((SchoolMorphology3D)o).maxLength) &&
            Float.floatToIntBits(maxWidth) == Float.floatToIntBits(((SchoolMorphology3D)o).maxWidth) &&
            Float.floatToIntBits(surface) == Float.floatToIntBits(((SchoolMorphology3D)o).surface) &&
            Float.floatToIntBits(volume) == Float.floatToIntBits(((SchoolMorphology3D)o).volume) &&
            Float.floatToIntBits(roughness3D) == Float.floatToIntBits(((SchoolMorphology3D)o).roughness3D) &&
            Float.floatToIntBits(sphericity) == Float.floatToIntBits(((SchoolMorphology3D)o).sphericity) &&
            Float.floatToIntBits(elongationMax) == Float.floatToIntBits(((SchoolMorphology3D)o).elongationMax) &&
            Float.floatToIntBits(elongationMin) == Float.floatToIntBits(((SchoolMorphology3D)o).elongationMin) &&
            quality == ((SchoolMorphology3D)o).quality &&
            schoolCovered == ((SchoolMorphology3D)o).schoolCovered &&
            Float.floatToIntBits(distanceToBottom) == Float.floatToIntBits(((SchoolMorphology3D)o).distanceToBottom) &&
            Float.floatToIntBits(distanceToSurface) == Float.floatToIntBits(((SchoolMorphology3D)o).distanceToSurface) &&
            Float.floatToIntBits(bottomDepth) == Float.floatToIntBits(((SchoolMorphology3D)o).bottomDepth) &&
            nmbAcousticCategories == ((SchoolMorphology3D)o).nmbAcousticCategories &&
            nmbHoles == ((SchoolMorphology3D)o).nmbHoles &&
            nmbKernels == ((SchoolMorphology3D)o).nmbKernels);
    }

    @Override
    public int hashCode() {
        // Folds in the key hash, 0 for a null key, and every scalar field in the same order as
        // equals, multiplying by 31 at each step with silent int overflow; floats contribute their
        // bit patterns, so 1.0f adds 0x3F800000.
        int result = Objects.hashCode(compId);
        result = 31 * result + observationDate;
        result = 31 * result + observationTime;
        result = 31 * result + boxReference;
        result = 31 * result + Float.floatToIntBits(boxOrientation);
        result = 31 * result + Float.floatToIntBits(boxDepth);
        result = 31 * result + Float.floatToIntBits(boxThickness);
        result = 31 * result + Float.floatToIntBits(boxLength);
        result = 31 * result + Float.floatToIntBits(boxWidth);
        result = 31 * result + Float.floatToIntBits(boxLatitude);
        result = 31 * result + Float.floatToIntBits(boxLongitude);
        result = 31 * result + Float.floatToIntBits(boxDistanceToVessel);
        result = 31 * result + Float.floatToIntBits(maxThickness);
        result = 31 * result + Float.floatToIntBits(maxLength);
        result = 31 * result + Float.floatToIntBits(maxWidth);
        result = 31 * result + Float.floatToIntBits(surface);
        result = 31 * result + Float.floatToIntBits(volume);
        result = 31 * result + Float.floatToIntBits(roughness3D);
        result = 31 * result + Float.floatToIntBits(sphericity);
        result = 31 * result + Float.floatToIntBits(elongationMax);
        result = 31 * result + Float.floatToIntBits(elongationMin);
        result = 31 * result + quality;
        result = 31 * result + schoolCovered;
        result = 31 * result + Float.floatToIntBits(distanceToBottom);
        result = 31 * result + Float.floatToIntBits(distanceToSurface);
        result = 31 * result + Float.floatToIntBits(bottomDepth);
        result = 31 * result + nmbAcousticCategories;
        result = 31 * result + nmbHoles;
        result = 31 * result + nmbKernels;
        return result;
    }

    @Override
    public String toString() {
        // Lists the key and every scalar field but none of the references, so printing never
        // reaches linked objects.
        return "SchoolMorphology3D{" +
            "compId=" + compId +
            ", observationDate=" + observationDate +
            ", observationTime=" + observationTime +
            ", boxReference=" + boxReference +
            ", boxOrientation=" + boxOrientation +
            ", boxDepth=" + boxDepth +
            ", boxThickness=" + boxThickness +
            ", boxLength=" + boxLength +
            ", boxWidth=" + boxWidth +
            ", boxLatitude=" + boxLatitude +
            ", boxLongitude=" + boxLongitude +
            ", boxDistanceToVessel=" + boxDistanceToVessel +
            ", maxThickness=" + maxThickness +
            ", maxLength=" + maxLength +
            ", maxWidth=" + maxWidth +
            ", surface=" + surface +
            ", volume=" + volume +
            ", roughness3D=" + roughness3D +
            ", sphericity=" + sphericity +
            ", elongationMax=" + elongationMax +
            ", elongationMin=" + elongationMin +
            ", quality=" + quality +
            ", schoolCovered=" + schoolCovered +
            ", distanceToBottom=" + distanceToBottom +
            ", distanceToSurface=" + distanceToSurface +
            ", bottomDepth=" + bottomDepth +
            ", nmbAcousticCategories=" + nmbAcousticCategories +
            ", nmbHoles=" + nmbHoles +
            ", nmbKernels=" + nmbKernels +
            '}';
    }
}
