/*
 * Stores one record of 3D box, size, shape, quality and distance measurements as a JPA entity
 * keyed by the six-part SchoolMorphology3DPK. The mapping annotations sit on the getters, so JPA
 * uses property access and every persisted value passes through a getter and setter pair. Four
 * kinds of association link a row to its ScatterObject3D parent, to its BoxRefType3D and
 * SchoolObjectType3D lookup rows, and to a SchoolData3D set and a SchoolPosition3D. The
 * SchoolData3D and SchoolPosition3D sides own their links, and removal of this row cascades to
 * them. equals, hashCode and toString work on the key and the scalar columns only and leave every
 * association out.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.JoinColumns;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;

import java.util.Objects;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;

import org.jspecify.annotations.Nullable;

/**
 * Bean class representing a single SchoolMorphology3D object to be used stored to the database.
 *
 *
 */
@Entity
@ColumnOrder({
    "nation", "platform", "survey",
    "object3D", "schoolObjectType3D", "sequence",
    "boxReference", "boxOrientation", "boxDepth",
    "boxThickness", "boxLength", "boxWidth",
    "boxLatitude", "boxLongitude", "boxDistanceToVessel",
    "maxThickness", "maxLength", "maxWidth",
    "surface", "volume", "roughness3D",
    "elongationMin", "elongationMax", "quality",
    "schoolCovered", "distanceToBottom", "distanceToSurface",
    "bottomDepth", "nmbAcousticCategories", "nmbHoles",
    "nmbKernels", "sphericity", "observationDate",
    "observationTime"
})
public class SchoolMorphology3D implements BaseSurveyObject<SchoolMorphology3DPK> {

    // The embedded key. Its nation, platform, survey and object3D parts double as the join columns
    // to ScatterObject3D, and all six parts are the columns SchoolPosition3D joins on to point
    // back here. It may be null until set; equals and hashCode handle that through Objects.
    private SchoolMorphology3DPK compId;
    // Date and time are held as plain ints. Nothing here checks or converts their format, and
    // equals and hashCode treat them as raw numbers.
    private int observationDate;
    private int observationTime;
    // The BoxRefType3D association joins on a column with this same name. This number and the
    // linked BoxRefType3D row therefore describe one column and must agree.
    private short boxReference;
    // From here on the float columns are compared in equals by bit pattern. As a result NaN
    // matches NaN, but 0.0f and -0.0f count as different values.
    private float boxOrientation;
    private float boxDepth;
    private float boxThickness;
    private float boxLength;
    private float boxWidth;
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
    // Both are stored as short, so the range is -32768 to 32767. Larger values passed in from an
    // int need a cast and wrap silently.
    private short quality;
    private short schoolCovered;
    private float distanceToBottom;
    private float distanceToSurface;
    private float bottomDepth;
    // This count is an int, while nmbHoles and nmbKernels below are shorts capped at 32767.
    private int nmbAcousticCategories;
    private short nmbHoles;
    private short nmbKernels;

    // This is the lazily fetched parent row. The no-argument and scalar-only constructors leave it
    // null.
    private ScatterObject3D scatterObject3D;
    // Inverse side of a one-to-many owned by SchoolData3D. It stays null unless a caller sets it;
    // no empty set is created here.
    private Set<SchoolData3D> schoolData3D;
    private SchoolPosition3D schoolPosition; // 1

    // Lookup links whose join columns are the same as the boxReference field and the
    // schoolObjectType3D part of the key.
    private BoxRefType3D boxRefType3D;
    private SchoolObjectType3D schoolObjectType3D;

    // JPA needs this constructor to create the entity before filling it through the setters. Every
    // field keeps its Java default, meaning 0, 0.0f or null.
    public SchoolMorphology3D() {
    }

    // Sets the key and all scalar columns and leaves the five associations null. The argument
    // order follows the field declarations, not the ColumnOrder list. Many neighbouring parameters
    // share the float type, so a swapped pair compiles without warning.
    public SchoolMorphology3D(SchoolMorphology3DPK compId, int observationDate, int observationTime, short boxReference, float boxOrientation, float boxDepth, float boxThickness, float boxLength, float boxWidth, float boxLatitude, float boxLongitude, float boxDistanceToVessel, float maxThickness, float maxLength, float maxWidth, float surface, float volume, float roughness3D, float sphericity, float elongationMax, float elongationMin, short quality, short schoolCovered, float distanceToBottom, float distanceToSurface, float bottomDepth, int nmbAcousticCategories, short nmbHoles, short nmbKernels) {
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
    }

    // Passes the scalar part to the constructor above, then attaches the associations, any of
    // which may be null. The schoolData3D set reference is stored as given, so the caller and this
    // entity hold the same Set instance.
    public SchoolMorphology3D(SchoolMorphology3DPK compId, int observationDate, int observationTime, short boxReference, float boxOrientation, float boxDepth, float boxThickness, float boxLength, float boxWidth, float boxLatitude, float boxLongitude, float boxDistanceToVessel, float maxThickness, float maxLength, float maxWidth, float surface, float volume, float roughness3D, float sphericity, float elongationMax, float elongationMin, short quality, short schoolCovered, float distanceToBottom, float distanceToSurface, float bottomDepth, int nmbAcousticCategories, short nmbHoles, short nmbKernels,
            @Nullable ScatterObject3D scatterObject3D, @Nullable Set<SchoolData3D> schoolData3D, @Nullable SchoolPosition3D schoolPosition,
            @Nullable BoxRefType3D boxRefType3D, @Nullable SchoolObjectType3D schoolObjectType3D) {
        this(compId, observationDate, observationTime, boxReference, boxOrientation, boxDepth, boxThickness, boxLength, boxWidth, boxLatitude, boxLongitude, boxDistanceToVessel, maxThickness, maxLength, maxWidth, surface, volume, roughness3D, sphericity, elongationMax, elongationMin, quality, schoolCovered, distanceToBottom, distanceToSurface, bottomDepth, nmbAcousticCategories, nmbHoles, nmbKernels);
        this.scatterObject3D = scatterObject3D;
        this.schoolData3D = schoolData3D;
        this.schoolPosition = schoolPosition;
        this.boxRefType3D = boxRefType3D;
        this.schoolObjectType3D = schoolObjectType3D;
    }

    // Putting @EmbeddedId on this getter fixes property access for the whole entity. Any new
    // mapping annotation must therefore also go on a getter, not on a field.
    @Override
    @EmbeddedId
    public SchoolMorphology3DPK getCompId() {
        return compId;
    }

    // Replaces the whole key object. Because equals and hashCode read compId, an entity already
    // stored in a hash-based collection must be removed before its key changes.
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

    // Lazy many-to-one to the ScatterObject3D whose four-part key (nation, platform, survey,
    // object3D) matches the first four columns of this row's own key. The parent is located from
    // key columns alone, with no extra foreign-key column.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns(value = {
        @JoinColumn(name = "nation", referencedColumnName = "nation"),
        @JoinColumn(name = "platform", referencedColumnName = "platform"),
        @JoinColumn(name = "survey", referencedColumnName = "survey"),
        @JoinColumn(name = "object3D", referencedColumnName = "object3D")
    })
    public ScatterObject3D getScatterObject3D() {
        return scatterObject3D;
    }

    public void setScatterObject3D(ScatterObject3D scatterObject3D) {
        this.scatterObject3D = scatterObject3D;
    }

    // Inverse side: the schoolMorphology3D property of SchoolData3D holds the foreign key, so
    // adding to this set alone writes nothing to the database. Removing this entity through the
    // entity manager also removes the linked SchoolData3D rows. Without a fetch setting, JPA's
    // one-to-many default of lazy loading applies.
    @OneToMany(mappedBy = "schoolMorphology3D", cascade = CascadeType.REMOVE)
    public Set<SchoolData3D> getSchoolData3D() {
        return schoolData3D;
    }

    public void setSchoolData3D(Set<SchoolData3D> schoolData3D) {
        this.schoolData3D = schoolData3D;
    }

    // Inverse one-to-one owned by SchoolPosition3D.getSchoolMorphology3D, which joins on all six
    // key columns. Removing this row cascades to that position row. No fetch setting is given, so
    // JPA's one-to-one default of eager loading applies.
    @OneToOne(mappedBy = "schoolMorphology3D", cascade = CascadeType.REMOVE)
    public SchoolPosition3D getSchoolPosition() {
        return schoolPosition;
    }

    public void setSchoolPosition(SchoolPosition3D schoolPosition) {
        this.schoolPosition = schoolPosition;
    }

    // Lazy link to the BoxRefType3D row chosen by the boxReference column, the same column the
    // boxReference short maps to.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns(value = {
        @JoinColumn(name = "boxReference", referencedColumnName = "boxReference")
    })
    public BoxRefType3D getBoxRefType3D() {
        return boxRefType3D;
    }

    public void setBoxRefType3D(BoxRefType3D boxRefType3D) {
        this.boxRefType3D = boxRefType3D;
    }

    // Lazy link to the SchoolObjectType3D row whose id equals the schoolObjectType3D part of this
    // row's key. The key and this association share that column.
    @ManyToOne(fetch = FetchType.LAZY)
    @MapsId("compId")
    @JoinColumns(value = {
        @JoinColumn(name = "schoolObjectType3D", referencedColumnName = "schoolObjectType3D")
    })
    public SchoolObjectType3D getSchoolObjectType3D() {
        return schoolObjectType3D;
    }

    public void setSchoolObjectType3D(SchoolObjectType3D schoolObjectType3D) {
        this.schoolObjectType3D = schoolObjectType3D;
    }

    // Returns true for the same instance, and false for null or for anything that is not a
    // SchoolMorphology3D (instanceof also admits subclasses). Otherwise it compares the key with
    // Objects.equals, the integer and short columns with ==, and the float columns by
    // Float.floatToIntBits. It stops at the first difference and never reads the associations.
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SchoolMorphology3D)) {
            return false;
        }
        SchoolMorphology3D other = (SchoolMorphology3D) obj;
        return Objects.equals(this.compId, other.compId)
                && this.observationDate == other.observationDate
                && this.observationTime == other.observationTime
                && this.boxReference == other.boxReference
                && Float.floatToIntBits(this.boxOrientation) == Float.floatToIntBits(other.boxOrientation)
                && Float.floatToIntBits(this.boxDepth) == Float.floatToIntBits(other.boxDepth)
                && Float.floatToIntBits(this.boxThickness) == Float.floatToIntBits(other.boxThickness)
                && Float.floatToIntBits(this.boxLength) == Float.floatToIntBits(other.boxLength)
                && Float.floatToIntBits(this.boxWidth) == Float.floatToIntBits(other.boxWidth)
                && Float.floatToIntBits(this.boxLatitude) == Float.floatToIntBits(other.boxLatitude)
                && Float.floatToIntBits(this.boxLongitude) == Float.floatToIntBits(other.boxLongitude)
                && Float.floatToIntBits(this.boxDistanceToVessel) == Float.floatToIntBits(other.boxDistanceToVessel)
                && Float.floatToIntBits(this.maxThickness) == Float.floatToIntBits(other.maxThickness)
                && Float.floatToIntBits(this.maxLength) == Float.floatToIntBits(other.maxLength)
                && Float.floatToIntBits(this.maxWidth) == Float.floatToIntBits(other.maxWidth)
                && Float.floatToIntBits(this.surface) == Float.floatToIntBits(other.surface)
                && Float.floatToIntBits(this.volume) == Float.floatToIntBits(other.volume)
                && Float.floatToIntBits(this.roughness3D) == Float.floatToIntBits(other.roughness3D)
                && Float.floatToIntBits(this.sphericity) == Float.floatToIntBits(other.sphericity)
                && Float.floatToIntBits(this.elongationMax) == Float.floatToIntBits(other.elongationMax)
                && Float.floatToIntBits(this.elongationMin) == Float.floatToIntBits(other.elongationMin)
                && this.quality == other.quality
                && this.schoolCovered == other.schoolCovered
                && Float.floatToIntBits(this.distanceToBottom) == Float.floatToIntBits(other.distanceToBottom)
                && Float.floatToIntBits(this.distanceToSurface) == Float.floatToIntBits(other.distanceToSurface)
                && Float.floatToIntBits(this.bottomDepth) == Float.floatToIntBits(other.bottomDepth)
                && this.nmbAcousticCategories == other.nmbAcousticCategories
                && this.nmbHoles == other.nmbHoles
                && this.nmbKernels == other.nmbKernels;
    }

    // Folds in the key hash (0 when compId is null), then each column in the same order as equals,
    // multiplying by 31 each step; int overflow wraps silently. Shorts widen with their sign, and
    // floats use the same bit patterns as equals, so equal objects hash alike. Example with compId
    // null, observationDate 20 and observationTime 5: the first steps give 0, 20, then 625. Every
    // column takes part, so changing any value after putting the object in a hash set or map hides
    // it there.
    @Override
    public int hashCode() {
        int hash = Objects.hashCode(this.compId);
        hash = 31 * hash + this.observationDate;
        hash = 31 * hash + this.observationTime;
        hash = 31 * hash + this.boxReference;
        hash = 31 * hash + Float.floatToIntBits(this.boxOrientation);
        hash = 31 * hash + Float.floatToIntBits(this.boxDepth);
        hash = 31 * hash + Float.floatToIntBits(this.boxThickness);
        hash = 31 * hash + Float.floatToIntBits(this.boxLength);
        hash = 31 * hash + Float.floatToIntBits(this.boxWidth);
        hash = 31 * hash + Float.floatToIntBits(this.boxLatitude);
        hash = 31 * hash + Float.floatToIntBits(this.boxLongitude);
        hash = 31 * hash + Float.floatToIntBits(this.boxDistanceToVessel);
        hash = 31 * hash + Float.floatToIntBits(this.maxThickness);
        hash = 31 * hash + Float.floatToIntBits(this.maxLength);
        hash = 31 * hash + Float.floatToIntBits(this.maxWidth);
        hash = 31 * hash + Float.floatToIntBits(this.surface);
        hash = 31 * hash + Float.floatToIntBits(this.volume);
        hash = 31 * hash + Float.floatToIntBits(this.roughness3D);
        hash = 31 * hash + Float.floatToIntBits(this.sphericity);
        hash = 31 * hash + Float.floatToIntBits(this.elongationMax);
        hash = 31 * hash + Float.floatToIntBits(this.elongationMin);
        hash = 31 * hash + this.quality;
        hash = 31 * hash + this.schoolCovered;
        hash = 31 * hash + Float.floatToIntBits(this.distanceToBottom);
        hash = 31 * hash + Float.floatToIntBits(this.distanceToSurface);
        hash = 31 * hash + Float.floatToIntBits(this.bottomDepth);
        hash = 31 * hash + this.nmbAcousticCategories;
        hash = 31 * hash + this.nmbHoles;
        hash = 31 * hash + this.nmbKernels;
        return hash;
    }

    // Prints the key and the scalar columns only. Leaving out the associations keeps it from
    // touching lazy links and from looping between this entity and SchoolPosition3D, whose
    // toString also omits the back-link.
    @Override
    public String toString() {
        return "SchoolMorphology3D{"
                + "compId=" + compId
                + ", observationDate=" + observationDate
                + ", observationTime=" + observationTime
                + ", boxReference=" + boxReference
                + ", boxOrientation=" + boxOrientation
                + ", boxDepth=" + boxDepth
                + ", boxThickness=" + boxThickness
                + ", boxLength=" + boxLength
                + ", boxWidth=" + boxWidth
                + ", boxLatitude=" + boxLatitude
                + ", boxLongitude=" + boxLongitude
                + ", boxDistanceToVessel=" + boxDistanceToVessel
                + ", maxThickness=" + maxThickness
                + ", maxLength=" + maxLength
                + ", maxWidth=" + maxWidth
                + ", surface=" + surface
                + ", volume=" + volume
                + ", roughness3D=" + roughness3D
                + ", sphericity=" + sphericity
                + ", elongationMax=" + elongationMax
                + ", elongationMin=" + elongationMin
                + ", quality=" + quality
                + ", schoolCovered=" + schoolCovered
                + ", distanceToBottom=" + distanceToBottom
                + ", distanceToSurface=" + distanceToSurface
                + ", bottomDepth=" + bottomDepth
                + ", nmbAcousticCategories=" + nmbAcousticCategories
                + ", nmbHoles=" + nmbHoles
                + ", nmbKernels=" + nmbKernels
                + '}';
    }

}
