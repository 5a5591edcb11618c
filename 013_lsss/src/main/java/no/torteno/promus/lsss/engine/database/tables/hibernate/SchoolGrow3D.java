/*
 * Stores one settings string under a SchoolGrow3DPK key; equality and hashing cover both values
 * through Objects.equals and Objects.hashCode, so a null key or null string causes no exception
 * and hashes as 0.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.DatabaseUtils;

import org.jspecify.annotations.Nullable;

public class SchoolGrow3D implements BaseSurveyObject<SchoolGrow3DPK> {

    private SchoolGrow3DPK compId;

    private String schoolGrowSettings;

    /**
     * Assigns both values directly, so a null settings string is kept as null here.
     */
    public SchoolGrow3D(SchoolGrow3DPK compId, String schoolGrowSettings) {
        this.compId = compId;
        this.schoolGrowSettings = schoolGrowSettings;
    }

    public SchoolGrow3D() {
    }

    @EmbeddedId
    @Override
    public SchoolGrow3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(SchoolGrow3DPK compId) {
        this.compId = compId;
    }

    public String getSchoolGrowSettings() {
        return schoolGrowSettings;
    }

    /**
     * Passes the value through DatabaseUtils.nullToEmpty before storing it, while the constructor
     * assigns its argument without that call.
     */
    public void setSchoolGrowSettings(String schoolGrowSettings) {
        this.schoolGrowSettings = DatabaseUtils.nullToEmpty(schoolGrowSettings);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if(this == o) return true;

        return (o instanceof SchoolGrow3D) && ( Objects.equals(compId, ((SchoolGrow3D)o).compId) &&
            Objects.equals(schoolGrowSettings, ((SchoolGrow3D)o).schoolGrowSettings));
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(compId);
        result = 31 * result + Objects.hashCode(schoolGrowSettings);
        return result;
    }

    @Override
    public String toString() {
        return "SchoolGrow3D{" +
            "compId=" + compId +
            ", schoolGrowSettings='" + schoolGrowSettings + '\'' +
            '}';
    }
}
