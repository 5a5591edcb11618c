/*
 * Turns the schools of a GrowthContext whose first ping falls in a given PingRange into database
 * rows gathered in a StoreBatch. For each school, buildStoreData adds a main observation and a
 * ScatterObject3D with its acoustic-category shares. It also adds one whole-school morphology at
 * sequence 0, one morphology plus one navigation observation for each ping that has a geographic
 * position, and a SchoolDetect3D that refers to grow and preprocess codes. Grow and preprocess
 * texts are resolved against the SchoolDatabase first and then against this builder's own maps, so
 * one builder reuses any code it assigned for every later school. Child rows are linked back to
 * their ScatterObject3D or morphology before the batch is returned.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.computation.BaseModule;
import no.torteno.korona.computation.ModuleContainer;
import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.ObservationTypeEnum;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.ObservationPK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.lsss.database.util.DatabaseTime;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.PingGroup;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionAverages;
import no.torteno.promus.lsss.school.aspects.distribution.SvStatistics;
import no.torteno.promus.lsss.holes.HoleDetector;
import no.torteno.promus.lsss.morphology.GridMath;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.promus.lsss.morphology.SchoolMorphology;
import no.torteno.promus.lsss.nuclei.NucleiDetector;
import no.torteno.promus.lsss.position.DistanceParameters;
import no.torteno.promus.lsss.engine.database.tables.CategorySystem;
import no.torteno.promus.lsss.engine.database.tables.DataScope;
import no.torteno.promus.lsss.engine.database.tables.SchoolDataKind;
import no.torteno.promus.lsss.engine.database.tables.TableCodes;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Preprocess3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterObject3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolCategory3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolData3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolDetect3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolGrow3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolMorphology3DPK;
import no.torteno.promus.lsss.engine.database.tables.hibernate.SchoolPosition3D;
import no.torteno.tools.database.DatabaseUtils;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.time.NTDate;
import no.privenix.lsss.api.util.GeoPoint;

public final class SchoolObjectStoreBuilder {

  /**
   * Holds the schools to choose from; only the constructor reads it, through objectsInRange.
   */
  private final GrowthContext source;
  /**
   * Schools picked once in the constructor; buildStoreData walks them in the context's order and
   * writes object numbers back into them.
   */
  private final List<School> objects;
  /**
   * Grow codes this builder assigned to config texts not yet in the database, keyed by the text.
   * They live as long as the builder, so equal texts across schools share one code and produce one
   * SchoolGrow3D row.
   */
  private final Map<String, Integer> growIds = new HashMap<>();
  /**
   * Same role as growIds, for processing-chain descriptions and Preprocess3D rows.
   */
  private final Map<String, Integer> preprocessIds = new HashMap<>();

  public SchoolObjectStoreBuilder(PingRange range, GrowthContext source) {
    this.source = source;
    this.objects = objectsInRange(range);
  }

  /**
   * Keeps a school only when its begin ping lies inside range, so a school that starts before
   * range but runs into it is left out; each school is picked by the range that holds its first
   * ping, not by every range it overlaps.
   */
  private List<School> objectsInRange(final PingRange range) {
    final List<School> l = new ArrayList<>();
    for (School object : source.getSchools()) {
      if (range.contains(object.getPingRange().begin())) {
        l.add(object);
      }
    }
    return l;
  }

  /**
   * Builds every row for the selected schools into a fresh batch. It also assigns object numbers
   * to schools that lack one, which changes both the schools and the survey work data. The initial
   * set supplies ping indexes and positions. The corrected and uncorrected sets are used only to
   * describe processing, and useProcessedFiles chooses between them for each school.
   */
  public StoreBatch buildStoreData(final LSSS lsss, final Survey survey, DataFileSet initial, DataFileSet uncorrected, DataFileSet corrected, final SchoolDatabase schoolDb) {
    final StoreBatch batchData = new StoreBatch();
    for (School object : objects) {
      final long startTime = object.getStartTime();
      final DatabaseTime dbTime = new DatabaseTime(startTime);
      final PingIndex pingIndex = object.getPingRange().begin();

      // The main observation carries the school's start time, is typed as a PROMUS school scatter
      // object and is tied to the school's first ping in the initial data set.
      final Observation observation = ObservationKeys.createObservation(
          new ObservationPK(survey.getCompId().getNation(),
              survey.getCompId().getPlatform(),
              survey.getCompId().getSurvey(),
              dbTime.getDate(),
              dbTime.getTime(),
              TableCodes.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()),
          initial,
          pingIndex);
      // observations is a set, so an observation equal to one already added is kept only once.
      batchData.observations().add(observation);

      // -1 marks a school with no number yet; the next number is taken from the survey work data
      // and written back, so every key below and any later call use the same number.
      int objectNumber = object.getObjectNumber();
      if (objectNumber == -1) {
        objectNumber = lsss.getSurveyManager().getWorkData().nextObjectNumber();
      }
      object.setObjectNumber(objectNumber);

      final ScatterObject3DPK scatterPk = new ScatterObject3DPK(
          survey.getCompId().getNation(),
          survey.getCompId().getPlatform(),
          survey.getCompId().getSurvey(),
          object.getObjectNumber());

      // One category row for each assignment of the first channel; the assignment value is
      // multiplied by 100, so 0.25 is stored as 25.0.
      Set<SchoolCategory3D> categories = new HashSet<>();

      for (Map.Entry<Integer, Float> e : object.getFirstChannel().getAssignments().entrySet()) {
        final SchoolCategory3DPK scatterCategoryPk = new SchoolCategory3DPK(
            survey.getCompId().getNation(),
            survey.getCompId().getPlatform(),
            survey.getCompId().getSurvey(),
            object.getObjectNumber(),
            CategorySystem.ACOUSTIC_CATEGORY.getCode(),
            e.getKey());
        SchoolCategory3D schoolCat = new SchoolCategory3D(scatterCategoryPk, e.getValue() * 100.0f);
        categories.add(schoolCat);
      }

      // The scatter object takes its date, time and type from the observation, so both rows share
      // one time key; the remaining fields are left zero or null.
      final ScatterObject3D scatterObject = new ScatterObject3D(scatterPk,
          observation.getCompId().getObservationDate(),
          observation.getCompId().getObservationTime(),
          observation.getCompId().getObservationType(),
          0,
          null, null, null,
          categories);
      batchData.scatterObjects().add(scatterObject);

      /// Include bounding box for the detected school.
      var boxMorphology = morphologyFromBox(survey, observation, object, object.getDataSet(), object.getPings().values(), SchoolDataKind.SchoolDetectedUncorrected);
      // The whole-school morphology uses sequence 0, which leaves 1 and up for single pings; this
      // row and each row below are linked to scatterObject.
      batchData.morphologies().add(boxMorphology);
      boxMorphology.setScatterObject3D(scatterObject);

      // pingSequence counts pings from 1 in the order of getPings().values() and is also used as
      // an offset from the school's first ping number; for example, sequence 3 reads ping begin+2
      // of the initial set.
      int pingSequence = 1;
      for (PingTimeGroup pingTime : object.getPings().values()) {
        var pingReference = initial.getPingIndex(object.getPingRange().begin().getPingNumber() + (pingSequence - 1));
        var geo = pingReference.getGeographicalPosition();
        // A ping with no geographic position gets no morphology and no navigation observation, but
        // the sequence still advances, so stored sequence numbers can have gaps yet stay tied to
        // the ping offset.
        if (geo != null) {
          final var morphology = morphologyFromPoint(survey, observation, object, pingSequence, pingTime, SchoolDataKind.SchoolDetectedUncorrected, geo);
          batchData.morphologies().add(morphology);
          morphology.setScatterObject3D(scatterObject);

          Observation obs = navigationObservation(survey, object, pingTime, initial);
          batchData.observations().add(obs);
        }
        ++pingSequence;
      }
      // The config's full toString text is the grow description, so equal configs map to the same
      // code.
      final int growCode = growId(schoolDb, batchData, scatterObject, object.getConfig().toString());
      final String processing;
      // Processing is described from the corrected set when the config uses processed files, and
      // from the uncorrected set otherwise.
      if (object.getConfig().useProcessedFiles.getBooleanValue()) {
        processing = describeProcessing(lsss, corrected);
      } else {
        processing = describeProcessing(lsss, uncorrected);
      }
      final int preprocessId = preprocessId(schoolDb, batchData, scatterObject, processing);

      /// Update configuration information
      SchoolDetect3D detection = new SchoolDetect3D(scatterObject.getCompId(),
          object.getConfig().svRange.getValue().min(),
          object.getConfig().svRange.getValue().max(),
          (short) 0,
          growCode,
          preprocessId);
      // The detection row records the config's Sv range limits together with the grow and
      // preprocess codes resolved above.
      detection.setScatterObject3D(scatterObject);
      batchData.detections().add(detection);
    }
    return batchData;
  }

  /**
   * Feeds the XML root of each Cds0Datagram configuration item, in item order, into one
   * ModuleContainer and joins the display names of its modules with " -> "; for example, modules A
   * and B give "A -> B". With no such items it returns "No processing", and items that yield no
   * modules give an empty string.
   */
  private static String describeProcessing(final LSSS lsss, DataFileSet dataSet) {
    /// Describe the chain of processing modules configured by the set's
    /// Cds0Datagram items.
    var configs = dataSet.getPingConfiguration().getConfigurationItems(Cds0Datagram.class).toList();
    if (!configs.isEmpty()) {
      var korona = lsss.getKorona();
      var parser = new ModuleContainer(korona, korona.createConfigFileSettings());
      for (var config : configs) {
        parser.appendXml(config.getDocument().getRootElement());
      }
      var b = new StringBuilder();
      boolean first = true;
      for (BaseModule module : parser.getModules()) {
        if (!first) {
          b.append(" -> ");
        }
        b.append(module.getDisplayName());
        first = false;
      }
      return b.toString();
    }
    return "No processing";
  }

  /**
   * Resolves text to a grow code in three steps: codes already stored in the database, then codes
   * this builder assigned earlier, and only then a new code from getMaxGrowCode(). A new code is
   * remembered in growIds and queued as a SchoolGrow3D row keyed by the scatter object's survey.
   * Only this last path adds to the batch, so each text yields at most one row per builder.
   */
  private int growId(final SchoolDatabase schoolDb, final StoreBatch batchData, final ScatterObject3D scatterObject, final String text) {
    final int growCode;
    if (schoolDb.getGrowCodes().containsKey(text)) {
      growCode = schoolDb.getGrowCodes().get(text);
    } else if (growIds.containsKey(text)) {
      growCode = growIds.get(text);
    } else {
      growCode = schoolDb.getMaxGrowCode();
      growIds.put(text, growCode);
      final SchoolGrow3DPK growPk = new SchoolGrow3DPK(
          scatterObject.getCompId().getNation(),
          scatterObject.getCompId().getPlatform(),
          scatterObject.getCompId().getSurvey(),
          growCode);
      final SchoolGrow3D growEntry = new SchoolGrow3D(growPk, text);
      batchData.growths().add(growEntry);
    }
    return growCode;
  }

  /**
   * Works like growId, but uses the preprocess code map, getMaxPreprocessCode() and Preprocess3D
   * rows.
   */
  private int preprocessId(final SchoolDatabase schoolDb, final StoreBatch batchData, final ScatterObject3D scatterObject, final String text) {
    final int preprocessId;
    if (schoolDb.getPreprocessCodes().containsKey(text)) {
      preprocessId = schoolDb.getPreprocessCodes().get(text);
    } else if (preprocessIds.containsKey(text)) {
      preprocessId = preprocessIds.get(text);
    } else {
      preprocessId = schoolDb.getMaxPreprocessCode();
      preprocessIds.put(text, preprocessId);
      final Preprocess3DPK growPk = new Preprocess3DPK(
          scatterObject.getCompId().getNation(),
          scatterObject.getCompId().getPlatform(),
          scatterObject.getCompId().getSurvey(),
          preprocessId);
      final Preprocess3D growEntry = new Preprocess3D(growPk, text);
      batchData.preprocesses().add(growEntry);
    }
    return preprocessId;
  }

  /**
   * Builds a navigation-data observation at this ping's own time, not the school's start time. The
   * NT date finds the matching ping index in the school's ping set and, once converted to
   * milliseconds, gives the database date and time.
   */
  private static Observation navigationObservation(final Survey survey, School object, PingTimeGroup pingTime, DataFileSet dataSet) {
    final long ntDate = pingTime.getNtDate();
    final PingIndex ping = object.getPingSet().findPingIndex(ntDate);
    final long timeInMillis = NTDate.ntDateToTimeInMillis(ntDate);
    DatabaseTime databaseTime = new DatabaseTime(timeInMillis);

    final int date = databaseTime.getDate();
    final int time = databaseTime.getTime();

    return ObservationKeys.createObservation(
        new ObservationPK(survey.getCompId().getNation(),
            survey.getCompId().getPlatform(),
            survey.getCompId().getSurvey(),
            date,
            time,
            ObservationTypeEnum.NAVIGATION_DATA_INPUT.getValue()),
        dataSet,
        ping);
  }

  /**
   * Morphology rows are keyed by survey, object number, sequence and detection kind, so one
   * school's whole-school row (sequence 0) and its per-ping rows (1 and up) differ only in
   * sequence.
   */
  private static SchoolMorphology3DPK morphologyKey(final Survey survey, School object, int pingSequence, SchoolDataKind detectionType) {
    return new SchoolMorphology3DPK(survey.getCompId().getNation(),
        survey.getCompId().getPlatform(),
        survey.getCompId().getSurvey(),
        object.getObjectNumber(),
        pingSequence,
        detectionType.getCode());
  }

  /// Produce morphology summary information.
  private static SchoolMorphology3D morphologyFromPoint(final Survey survey, final Observation observation, School school, int pingSequence, PingTimeGroup pingTime, SchoolDataKind detectionType, final GeoPoint geo) {
    // Row for one ping: shape values come from that ping's SchoolMorphology and distances from its
    // DistanceParameters, both fetched with getFirst; the hole and nuclei detectors are fetched
    // with findFirst and may be absent.
    final SchoolMorphology3DPK morphologyPk = morphologyKey(survey, school, pingSequence, detectionType);
    // The row's own date and time come from the school's start time, while the position row below
    // takes the observation's date and time.
    final DatabaseTime dbTime = new DatabaseTime(school.getStartTime());

    final int date = dbTime.getDate();
    final int time = dbTime.getTime();
    final SchoolMorphology m = pingTime.getFirst(SchoolMorphology.class);
    final DistanceParameters distance = pingTime.getFirst(DistanceParameters.class);
    NucleiDetector nuclei = pingTime.findFirst(NucleiDetector.class);
    HoleDetector holes = pingTime.findFirst(HoleDetector.class);

    final float position, depth, extentDepth, extentAlong, extentAthwart, length, fisherLat, fisherLon, surface, volume, spherical, elongationMax, elongationMin;
    // Only the two detected kinds are handled, each reading the uncorrected or corrected box and
    // shape measures; any other kind throws IllegalArgumentException.
    if (detectionType == SchoolDataKind.SchoolDetectedUncorrected) {
      final ScatterPoint pt = ScatterPoint.fromVectors(m.getUncorrectedBoxCenter(), m.getUncorrectedBoxExtent(), m.getUncorrectedBoxRotation(), geo);
      position = pt.value();
      depth = pt.centerDepth();
      extentDepth = pt.extentZ();
      extentAlong = pt.extentX();
      extentAthwart = pt.extentY();
      length = pt.length();
      fisherLat = pt.latitude();
      fisherLon = pt.longitude();
      surface = m.getUncorrectedSurfaceArea();
      volume = m.getUncorrectedVolume();
      spherical = m.getUncorrectedSphericity();
      elongationMax = m.getUncorrectedMaxElongation();
      elongationMin = m.getUncorrectedMinElongation();
    } else if (detectionType == SchoolDataKind.SchoolDetectedCorrected) {
      final ScatterPoint pt = ScatterPoint.fromVectors(m.getCorrectedBoxCenter(), m.getCorrectedBoxExtent(), m.getCorrectedBoxRotation(), geo);
      position = pt.value();
      depth = pt.centerDepth();
      extentDepth = pt.extentZ();
      extentAlong = pt.extentX();
      extentAthwart = pt.extentY();
      length = pt.length();
      fisherLat = pt.latitude();
      fisherLon = pt.longitude();
      surface = m.getCorrectedSurfaceArea();
      volume = m.getCorrectedVolume();
      spherical = m.getCorrectedSphericity();
      elongationMax = m.getCorrectedMaxElongation();
      elongationMin = m.getCorrectedMinElongation();
    } else {
      throw new IllegalArgumentException(detectionType.toString());
    }
    final boolean isClosed = m.getClosedParameter().getValue();

    /// Find distance to bottom
    float distanceToBottom = distance.getDistanceToBottomParameter().getValue();
    // Unlike the whole-school row, these distances come from this single ping.
    float seaSurfaceDistance = distance.getDistanceToSurface().z();
    float waterDepth = distance.getBottom().z();

    final SvStatistics stats = pingTime.getFirst(SvStatistics.class);

    // Counts the category assignments of the first channel, the same map that produced the
    // category rows.
    final int nbrOfSpShs = school.getFirstChannel().getAssignments().size();

    // The position is built from the geographic position of the school's ping, the absolute centre
    // of gravity and the length of the vector to the ship.
    final ScatterLocation location = ScatterLocation.of(school.getPingIndex().getGeographicalPosition(),
        distance.getGravityCenterAbsolute(),
        distance.getDistanceToShipVec().length());

    final SchoolPosition3D schoolPosition = new SchoolPosition3D(morphologyPk,
        observation.getCompId().getObservationDate(),
        observation.getCompId().getObservationTime(),
        location.latitude(),
        location.longitude(),
        location.depth(),
        location.value());

    // Hole and nuclei states are stored as shorts, with -1 when this ping has no such detector.
    SchoolMorphology3D morphology = new SchoolMorphology3D(morphologyPk,
        date,
        time,
        DataScope.Local.getCode(),
        position,
        depth,
        extentDepth,
        extentAlong,
        extentAthwart,
        fisherLat,
        fisherLon,
        length,
        0,
        0,
        0,
        surface,
        volume,
        0,
        spherical,
        elongationMax,
        elongationMin,
        (short) 0,
        isClosed ? (short) 1 : (short) 0,
        distanceToBottom,
        seaSurfaceDistance,
        waterDepth,
        nbrOfSpShs,
        holes != null ? (short) holes.requireState() : -1,
        nuclei != null ? (short) nuclei.requireState() : -1,
        null,
        null,
        schoolPosition,
        null,
        null);

    // Ratio applied to the average Sv: 1 for uncorrected rows, otherwise uncorrected volume over
    // corrected volume; for example, 200 and 250 give 0.8, so avgSv times 0.8 is stored.
    float correctionRatio = detectionType == SchoolDataKind.SchoolDetectedUncorrected ? 1.0f : m.getUncorrectedVolume() / m.getCorrectedVolume();
    float min = stats.getMinFrequency();
    float max = stats.getMaxFrequency();
    /// Average SV before correction
    float avgSv = stats.requireState();
    float stdSv = stats.getStdDevSv();
    // Exposed Sv always uses the uncorrected volume, whatever the row's kind.
    float surfaceExposedSv = stats.requireState() * m.getUncorrectedVolume();
    Set<SchoolData3D> surfaceSet = schoolData(morphology, correctionRatio, min, max, avgSv, stdSv, surfaceExposedSv, observation);
    morphology.setSchoolData3D(surfaceSet);

    // Links the position back to the morphology so both sides of the relation are set.
    schoolPosition.setSchoolMorphology3D(morphology);

    return morphology;
  }

  /**
   * Row for the whole school at sequence 0, built from the SchoolCache and DistributionAverages of
   * the school's data set, with the closed flag, distances and frequencies combined over all of
   * the school's ping times.
   */
  private static SchoolMorphology3D morphologyFromBox(final Survey survey, final Observation observation, School school, PingGroup pingGroup, final Collection<PingTimeGroup> allPingTimes, SchoolDataKind detectionType) {
    final SchoolMorphology3DPK morphologyPk = morphologyKey(survey, school, 0, detectionType);
    final DatabaseTime dbTime = new DatabaseTime(school.getStartTime());

    final int date = dbTime.getDate();
    final int time = dbTime.getTime();
    final SchoolCache cache = pingGroup.getFirst(SchoolCache.class);
    final DistributionAverages averages = pingGroup.getFirst(DistributionAverages.class);

    final Vec3 origin = cache.geoReference();
    // The x and y of the cache's geo reference become the GeoPoint used for the box and the
    // position.
    final GeoPoint geo = new GeoPoint(origin.x(), origin.y());
    final float position, depth, extentDepth, extentAlong, extentAthwart, length, fisherLat, fisherLon, surface, volume, weighted, spherical, elongationMax, elongationMin;
    if (detectionType == SchoolDataKind.SchoolDetectedUncorrected) {
      final ScatterPoint pt = ScatterPoint.fromVectors(cache.getUncorrectedBoxCenter(), cache.getUncorrectedBoxExtent(), cache.getUncorrectedBoxRotation(), geo);
      position = pt.value();
      depth = pt.centerDepth();
      extentDepth = pt.extentZ();
      extentAlong = pt.extentX();
      extentAthwart = pt.extentY();
      length = pt.length();
      fisherLat = pt.latitude();
      fisherLon = pt.longitude();
      surface = cache.getGridSurface();
      volume = cache.getGridVolume();
      // The radius from volume and surface fills the sphericity column; a zero surface gives 0
      // without calling GridMath.
      weighted = surface != 0.0f ? GridMath.computeRadius(volume, surface) : 0.0f;
      spherical = weighted;
      elongationMax = cache.getUncorrectedMaxElongation();
      elongationMin = cache.getUncorrectedMinElongation();
    } else if (detectionType == SchoolDataKind.SchoolDetectedCorrected) {
      final ScatterPoint pt = ScatterPoint.fromVectors(cache.getCorrectedBoxCenter(), cache.getCorrectedBoxExtent(), cache.getCorrectedBoxRotation(), geo);
      position = pt.value();
      depth = pt.centerDepth();
      extentDepth = pt.extentZ();
      extentAlong = pt.extentX();
      extentAthwart = pt.extentY();
      length = pt.length();
      fisherLat = pt.latitude();
      fisherLon = pt.longitude();
      surface = cache.getGridVolumeScale();
      volume = cache.computeVolumeScale(averages);
      weighted = surface != 0.0f ? GridMath.computeRadius(volume, surface) : 0.0f;
      spherical = weighted;
      elongationMax = cache.getCorrectedMinElongation();
      elongationMin = cache.getCorrectedMaxElongation();
    } else {
      throw new IllegalArgumentException(detectionType.toString());
    }
    // The school counts as closed if any ping's morphology is closed; the loop stops at the first
    // such ping.
    boolean isClosedParameter = false;
    for (var n : allPingTimes) {
      SchoolMorphology morphology = n.getFirst(SchoolMorphology.class);
      if (morphology.getClosedParameter().getValue()) {
        isClosedParameter = true;
        break;
      }
    }

    /// Find distance to bottom
    float distanceToBottom = -DistanceParameters.UNSET_POINT.z();
    float minDistanceToSurface = Float.MAX_VALUE;
    float waterDepth = DistanceParameters.UNSET_POINT.z();

    // -UNSET_POINT.z() marks an unknown distance to bottom. The loop keeps the smallest known
    // per-ping distance and takes the water depth from that same ping. If no ping has a known
    // distance, both keep their unset values, and with no pings the surface distance stays
    // Float.MAX_VALUE.
    for (var n : allPingTimes) {
      DistanceParameters distance = n.getFirst(DistanceParameters.class);
      final float groupDistance = distance.getDistanceToBottomParameter().getValue();
      if (groupDistance != -DistanceParameters.UNSET_POINT.z()) {
        if (distanceToBottom == -DistanceParameters.UNSET_POINT.z()) {
          distanceToBottom = groupDistance;
          waterDepth = distance.getBottom().z();
        } else if (groupDistance < distanceToBottom) {
          distanceToBottom = groupDistance;
          waterDepth = distance.getBottom().z();
        }
      }
      minDistanceToSurface = Math.min(minDistanceToSurface, distance.getDistanceToSurface().z());
    }

    // Unlike the per-ping rows, this position uses the cache origin, the uncorrected box centre
    // and the school's minimum length.
    final ScatterLocation location = ScatterLocation.of(geo,
        cache.getUncorrectedBoxCenter(),
        school.getMinLength());

    final SchoolPosition3D schoolPosition = new SchoolPosition3D(morphologyPk,
        observation.getCompId().getObservationDate(),
        observation.getCompId().getObservationTime(),
        location.latitude(),
        location.longitude(),
        location.depth(),
        location.value());

    // Hole and nuclei columns are fixed at 0 for the whole-school row.
    SchoolMorphology3D morphology = new SchoolMorphology3D(morphologyPk,
        date,
        time,
        DataScope.Local.getCode(),
        position,
        depth,
        extentDepth,
        extentAlong,
        extentAthwart,
        fisherLat,
        fisherLon,
        length,
        0,
        0,
        0,
        surface,
        volume,
        0,
        spherical,
        elongationMax,
        elongationMin,
        (short) 0,
        isClosedParameter ? (short) 1 : (short) 0,
        distanceToBottom,
        minDistanceToSurface,
        waterDepth,
        school.getFirstChannel().getAssignments().size(),
        (short) 0,
        (short) 0,
        null,
        null,
        schoolPosition,
        null,
        null);

    // Corrected rows scale the average Sv by grid volume over the volume scale; uncorrected rows
    // use 1.
    float correctionRatio = detectionType == SchoolDataKind.SchoolDetectedUncorrected ? 1.0f : cache.getGridVolume() / cache.computeVolumeScale(averages);

    // Frequency limits span all pings; with no pings they stay infinite, and the (int) casts in
    // schoolData turn them into Integer.MAX_VALUE and Integer.MIN_VALUE.
    float minFrequency = Float.POSITIVE_INFINITY;
    float maxFrequency = Float.NEGATIVE_INFINITY;
    for (var pingTime : allPingTimes) {
      SvStatistics svStats = pingTime.getFirst(SvStatistics.class);
      minFrequency = Math.min(minFrequency, svStats.getMinFrequency());
      maxFrequency = Math.max(maxFrequency, svStats.getMaxFrequency());
    }

    /// Average SV before correction
    float avgSv = averages.getAvgSv();
    // No standard deviation is kept for the whole school, so -1 is stored.
    float stdSv = -1;
    // Exposed Sv is the weighted average Sv times the uncorrected grid volume.
    float surfaceExposedSv = averages.getAvgSvWeighted() * cache.getGridVolume();
    Set<SchoolData3D> surfaceSet = schoolData(morphology, correctionRatio, minFrequency, maxFrequency, avgSv, stdSv, surfaceExposedSv, observation);
    morphology.setSchoolData3D(surfaceSet);

    schoolPosition.setSchoolMorphology3D(morphology);

    return morphology;
  }

  /**
   * Builds a single SchoolData3D whose key copies the morphology key and adds 0 as its last part.
   * Frequencies are truncated to int, so 38.7 becomes 38, and avgSv is multiplied by
   * correctionRatio before conversion.
   */
  private static Set<SchoolData3D> schoolData(SchoolMorphology3D morphology, float correctionRatio,
      float min,
      float max,
      float avgSv,
      float stdSv,
      float surfaceExposedSv,
      Observation observation) {
    final SchoolMorphology3DPK compId = morphology.getCompId();
    final SchoolData3DPK uncorrectedPk = new SchoolData3DPK(compId.getNation(),
        compId.getPlatform(),
        compId.getSurvey(),
        compId.getObject3D(),
        compId.getSchoolObjectType3D(),
        compId.getSequence(),
        0);
    final SchoolData3D uncorrectedSchool = new SchoolData3D(uncorrectedPk,
        observation.getCompId().getObservationDate(),
        observation.getCompId().getObservationTime(),
        (int) min,
        (int) max,
        DatabaseUtils.toFiniteFloat(surfaceExposedSv),
        DatabaseUtils.toFiniteFloat(avgSv * correctionRatio),
        DatabaseUtils.toFiniteFloat(stdSv));
    Set<SchoolData3D> surfaceSet = new HashSet<>();
    surfaceSet.add(uncorrectedSchool);
    // The data row is linked back to its morphology; the caller attaches the returned set to that
    // same morphology.
    uncorrectedSchool.setSchoolMorphology3D(morphology);
    return surfaceSet;
  }
}
