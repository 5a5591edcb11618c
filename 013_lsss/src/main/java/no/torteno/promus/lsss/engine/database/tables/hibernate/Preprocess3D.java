/*
 * Stores one settings string under a four-part survey key held in Preprocess3DPK, which the
 * annotated getter embeds as the identifier. Equality and hashing combine the key with the
 * settings text. Two records with the same key but different settings are therefore not equal.
 */
package no.torteno.promus.lsss.engine.database.tables.hibernate;

import jakarta.persistence.EmbeddedId;

import java.util.Objects;

import no.torteno.lsss.database.tables.hibernate.BaseSurveyObject;
import no.torteno.tools.database.DatabaseUtils;

import org.jspecify.annotations.Nullable;

/**
 * Database table class holding preprocess settings.
 */
public class Preprocess3D implements BaseSurveyObject<Preprocess3DPK> {

    private Preprocess3DPK compId;
    private String preprocessSettings;

    public Preprocess3D(final Preprocess3DPK compId, final String preprocessSettings) {
        this.compId = compId;
        // The constructor keeps the settings argument as given, while setPreprocessSettings first
        // passes it through DatabaseUtils.nullToEmpty.
        this.preprocessSettings = preprocessSettings;
    }
    
    public Preprocess3D() {
    }

    @Override
    @EmbeddedId
    public Preprocess3DPK getCompId() {
        return compId;
    }

    @Override
    public void setCompId(Preprocess3DPK compId) {
        this.compId = compId;
    }

    public String getPreprocessSettings() {
        return preprocessSettings;
    }

    public void setPreprocessSettings(String preprocessSettings) {
        this.preprocessSettings = DatabaseUtils.nullToEmpty(preprocessSettings);
    }

    @Override
    public boolean equals(@Nullable final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Preprocess3D)) {
            return false;
        }
        final Preprocess3D that = (Preprocess3D) object;
        // Objects.equals lets a field be null on both sides and still match.
        return Objects.equals(compId, that.compId)
                && Objects.equals(preprocessSettings, that.preprocessSettings);
    }

    @Override
    public int hashCode() {
        // A null key or null settings contributes 0 through Objects.hashCode, so a
        // default-constructed record hashes to 0.
        return 31 * Objects.hashCode(compId)
                + Objects.hashCode(preprocessSettings);
    }

    @Override
    public String toString() {
        return "Preprocess3D{"
                + "compId=" + compId
                + ", preprocessSettings='" + preprocessSettings + '\''
                + '}';
    }

}
