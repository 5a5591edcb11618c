/*
 * Holds the rows that SchoolRecordBuilder.buildRecords produces for the schools of one ping range,
 * grouped by target table. The builder lives in the same package, so it appends to these fields
 * directly, and callers read them once the build returns.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;

/**
 * The database records built for a set of schools.
 */
public final class ObservationBatch {
   /**
    * A set rather than a list, so an observation that equals one already added is kept once.
    * HashSet decides this through equals and hashCode.
    */
   final Set<Observation> observations = new HashSet<>();
   /**
    * The other tables are lists that keep the order in which the builder appends rows, and nothing
    * here removes duplicates.
    */
   final List<ScatterObject3D> scatterObjects = new ArrayList<>();
   final List<SchoolCategory3D> schoolCategories = new ArrayList<>();
   final List<SchoolMorphology3D> morphologies = new ArrayList<>();
   final List<SchoolData3D> schoolData = new ArrayList<>();
   final List<SchoolPosition3D> positions = new ArrayList<>();
   final List<SchoolGrow3D> schoolGrows = new ArrayList<>();
   final List<Preprocess3D> preprocesses = new ArrayList<>();
   final List<SchoolDetect3D> schoolDetects = new ArrayList<>();

   ObservationBatch() {
   }
}
