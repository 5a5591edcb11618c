package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.ColumnOrder;
import no.torteno.tools.database.DatabaseUtils;

import org.jspecify.annotations.Nullable;

/**
 * The Class SchoolGrow3D.
 *
 * <p>
 * Bean: SchoolGrow3D</p>
 * <p>
 * The class maps its table using Bean structure with Hibernate
 * annotation within Java.</p>
 */
@Entity
@ColumnOrder({"nation", "platform", "survey", "schoolGrowCode", "schoolGrowSettings"})
public class SchoolGrow3D implements BaseSurveyObject<SchoolGrow3DPK> {

    /**
     * The composite Id.
     *
     * @see SchoolGrow3DPK
     */
    private SchoolGrow3DPK compId;

    /**
     * Settings used for schools map calculation.
     */
    private String schoolGrowSettings;

    /**
     * Required by Hibernate.
     */
    public SchoolGrow3D() {
    }

    /**
     * Full constructor with all required attribute.
     *
     * @param compId Composite Id.
     * @param schoolGrowSettings Settings used for schools map calculation.
     */
    public SchoolGrow3D(SchoolGrow3DPK compId, String schoolGrowSettings) {
        // The constructor stores the settings as given and does not pass them through
        // DatabaseUtils.nullToEmpty as the setter does.
        this.compId = compId;
        this.schoolGrowSettings = schoolGrowSettings;
    }

    @Override
    @EmbeddedId
    public SchoolGrow3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolGrow3DPK compId) {
        this.compId = compId;
    }

    // The column holds at most 2048 characters, so longer settings text does not fit the mapped
    // column.
    @Column(length = 2048)
    public String getSchoolGrowSettings() {
        return schoolGrowSettings;
    }

    public void setSchoolGrowSettings(String schoolGrowSettings) {
        this.schoolGrowSettings = DatabaseUtils.nullToEmpty(schoolGrowSettings);
    }

    // Both fields are compared with Objects.equals, so an instance whose settings were never set
    // still compares without error.
    @Override
    public boolean equals(@Nullable Object o) {
        // If the object is compared with itself then return true
        if (this == o) {
            return true;
        }

        /* Check if o is an instance of SchoolGrow3D or not
           "null instanceof [type]" also returns false */
        if (!(o instanceof SchoolGrow3D)) {
            return false;
        }

        // typecast o to SchoolGrow3D so that we can compare data members
        SchoolGrow3D other = (SchoolGrow3D) o;

        // Compare the data members and return accordingly 
        return (Objects.equals(this.compId, other.compId)
                && Objects.equals(this.schoolGrowSettings, other.schoolGrowSettings));
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + Objects.hashCode(this.compId);
        result = 31 * result + Objects.hashCode(this.schoolGrowSettings);
        return result;
    }

    @Override
    public String toString() {
        // The quotes mark exactly where the settings text begins and ends, so leading or trailing
        // spaces stay visible.
        return "SchoolGrow3D{" + "compId=" + compId
                + ", schoolGrowSettings='" + schoolGrowSettings + '\''
                + '}';
    }

}
