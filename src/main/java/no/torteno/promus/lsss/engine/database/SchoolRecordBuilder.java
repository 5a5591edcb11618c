/*
 * Selects the schools whose first ping lies in a ping range and turns each into database rows
 * gathered in an ObservationBatch. For each school, buildRecords creates a scatter-object
 * observation, fixes the object number and adds category rows. It then adds one whole-school
 * morphology, position and data set through addSchoolRecords, and per-sample sets plus navigation
 * observations through addMorphologyRecords. It ends with a detect row that points to grow and
 * preprocess codes. Those codes are looked up first in the summary manager and then in this
 * builder's own maps, so a reused builder issues each new text one code and one row.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.korona.Korona;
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
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.analysis.schools.SchoolSample;
import no.torteno.promus.lsss.analysis.schools.SchoolSummary;
import no.torteno.promus.lsss.analysis.schools.properties.range.SchoolRangeProperties;
import no.torteno.promus.lsss.analysis.schools.properties.geometry.SchoolShapeProperties;
import no.torteno.promus.lsss.analysis.schools.properties.geometry.SchoolVolumeProperties;
import no.torteno.promus.lsss.analysis.schools.properties.geometry.VolumeCalculator;
import no.torteno.promus.lsss.analysis.schools.properties.kernels.KernelProperties;
import no.torteno.promus.lsss.analysis.schools.properties.holes.HoleProperties;
import no.torteno.promus.lsss.analysis.schools.properties.acoustics.SchoolAcousticProperties;
import no.torteno.promus.lsss.analysis.schools.properties.acoustics.SchoolDataProperties;
import no.torteno.promus.lsss.engine.database.tables.DataKind;
import no.torteno.promus.lsss.engine.database.tables.ObservationTypes;
import no.torteno.promus.lsss.engine.database.tables.Scope;
import no.torteno.promus.lsss.engine.database.tables.SchoolCategoryType;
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

/**
 * Builds the database records needed to store one ping range.
 */
public final class SchoolRecordBuilder {
   private final GrowthContext schoolSource;
   /**
    * Fixed when the builder is constructed, so schools added to the source later are not seen.
    */
   private final List<School> schools;
   /**
    * Codes this builder issued for grow texts the summary did not yet know. They are kept across
    * buildRecords calls so a repeated text gets no second row.
    */
   private final Map<String, Integer> growNumbers = new HashMap<>();
   /**
    * Same role as growNumbers, but for processing-chain descriptions.
    */
   private final Map<String, Integer> preprocessNumbers = new HashMap<>();

   public SchoolRecordBuilder(PingRange pingRange, GrowthContext schoolSource) {
      this.schoolSource = schoolSource;
      this.schools = filterByRange(pingRange);
   }

   /**
    * Tests only the first ping of each school's span. A school that starts inside the range is
    * kept even if it ends beyond it, and one that starts before the range is dropped even if it
    * overlaps it.
    */
   private List<School> filterByRange(PingRange pingRange) {
      List<School> result = new ArrayList<>();
      for (School school : schoolSource.getSchools()) {
         if (pingRange.contains(school.getPingSpan().begin())) {
            result.add(school);
         }
      }
      return result;
   }

   /**
    * Returns the builder's own list rather than a copy, so changes to it alter what buildRecords
    * visits.
    */
   public List<School> getSchools() {
      return schools;
   }

   /**
    * Builds every row for the selected schools into a new batch. The only state it carries between
    * calls is the two code maps and the object numbers it writes back onto the schools. An empty
    * school list yields an empty batch.
    */
   public ObservationBatch buildRecords(LSSS lsss, Survey survey, DataFileSet files,
            DataFileSet communityFiles, DataFileSet privateFiles,
            SchoolSummaryManager summary) {
      ObservationBatch result = new ObservationBatch();

      for (School school : schools) {
         long schoolStartTime = school.getStartTime();
         // The school's start time supplies the date and time fields of the scatter-object
         // observation key.
         DatabaseTime databaseTime = new DatabaseTime(schoolStartTime);
         PingIndex representingPingNumber = school.getPingSpan().begin();
         Observation observation = ObservationFactory.createObservation(new ObservationPK(
                  survey.getCompId().getNation(),
                  survey.getCompId().getPlatform(),
                  survey.getCompId().getSurvey(),
                  databaseTime.getDate(), databaseTime.getTime(),
                  ObservationTypes.PROMUS_SCATTER_OBJECT_SCHOOL.getCode()),
                  files, representingPingNumber);
         result.observations.add(observation);

         int objectNumber = school.getObjectNumber();
         // An object number of -1 means the school has none yet, so the next number is drawn from
         // the survey's work data.
         if (objectNumber == -1) {
            objectNumber = lsss.getSurveyManager().getWorkData().nextObjectNumber();
         }
         // The number is stored on the school before any key is built. This matters because every
         // key below, including the ones made in morphologyKey, reads it back from the school, and
         // a later build of the same school reuses it.
         school.setObjectNumber(objectNumber);
         ScatterObject3DPK scatterObjectKey = new ScatterObject3DPK(
                  survey.getCompId().getNation(),
                  survey.getCompId().getPlatform(),
                  survey.getCompId().getSurvey(),
                  school.getObjectNumber());
         // One category row per assignment, with the value scaled by 100: an assignment of 0.25 is
         // stored as 25.
         for (Map.Entry<Integer, Float> entry : school.getCategories().
                   getAssignments().entrySet()) {
            SchoolCategory3DPK categoryKey = new SchoolCategory3DPK(
                     survey.getCompId().getNation(),
                     survey.getCompId().getPlatform(),
                     survey.getCompId().getSurvey(),
                     school.getObjectNumber(),
                     SchoolCategoryType.ACOUSTIC_CATEGORY.getCode(),
                     entry.getKey());
            result.schoolCategories.add(new SchoolCategory3D(categoryKey,
                     entry.getValue() * 100));
         }
         // The scatter object copies date, time and type from the observation key, so both rows
         // share the same time stamp.
         ScatterObject3D scatterObject = new ScatterObject3D(
                  scatterObjectKey,
                  observation.getCompId().getObservationDate(),
                  observation.getCompId().getObservationTime(),
                  observation.getCompId().getObservationType(),
                  0);
         result.scatterObjects.add(scatterObject);
         // Whole-school rows take sequence 0 in their morphology key. That is why the per-sample
         // loop below numbers from 1.
         addSchoolRecords(survey, observation, school, school.getSummary(),
                  school.getSamples().values(), DataKind.SCHOOL_DETECTED_UNCORRECTED, result);
         int index = 1;
         for (SchoolSample schoolSample : school.getSamples().values()) {
            // Pairs each sample with a ping by its place in the values() iteration. Sample 1 uses
            // the span's first ping and sample 3 uses the first ping plus 2.
            GeoPoint navigationPosition = files.getPingIndex(
                     school.getPingSpan().begin().getPingNumber() + (index - 1)).getGeographicalPosition();
            // A sample whose ping has no position gets no rows at all, but index still advances.
            // If sample 2 lacks a position, the stored sequences are 1 and 3.
            if (navigationPosition != null) {
               addMorphologyRecords(survey, observation, school, index, schoolSample,
                        DataKind.SCHOOL_DETECTED_UNCORRECTED, navigationPosition,
                        result);
               Observation navigationObservation = createNavigationObservation(survey, school, schoolSample, files);
               result.observations.add(navigationObservation);
            }
            ++index;
         }
         // The grow text is the attributes' toString, so schools whose attributes print the same
         // share one grow number.
         int growNumber = getOrCreateGrowNumber(summary, result, scatterObject,
                  school.getAttributes().toString());
         String processingName;
         // The secondary-files attribute chooses which file set's processing chain is described
         // for this school.
         if (school.getAttributes().useSecondaryFiles.getBooleanValue()) {
            processingName = describeProcessing(lsss, privateFiles);
         } else {
            processingName = describeProcessing(lsss, communityFiles);
         }
         int preprocessNumber = getOrCreatePreprocessNumber(summary, result,
                  scatterObject, processingName);
         // Ties the scatter object to its depth-range limits and to the grow and preprocess codes
         // just resolved.
         SchoolDetect3D schoolDetect = new SchoolDetect3D(scatterObject.getCompId(),
                  school.getAttributes().depthRange.getValue().min(),
                  school.getAttributes().depthRange.getValue().max(),
                  (short) 0,
                  growNumber,
                  preprocessNumber);
         result.schoolDetects.add(schoolDetect);
      }
      return result;
   }

   /**
    * Rebuilds the processing chain from the Cds0 datagrams in the ping configuration and joins the
    * module display names with " -> ". Modules shown as "Filter" and "Threshold" give "Filter ->
    * Threshold". With no datagrams the result is "No processing", and datagrams that produce no
    * modules give an empty string.
    */
   private static String describeProcessing(LSSS lsss, DataFileSet files) {
      List<Cds0Datagram> processingDatagrams = files.getPingConfiguration().getConfigurationItems(Cds0Datagram.class).toList();
      StringBuilder result;
      if (!processingDatagrams.isEmpty()) {
         Korona korona = lsss.getKorona();
         // A fresh container per call keeps modules from one file set out of another's
         // description.
         ModuleContainer moduleContainer = new ModuleContainer(korona, korona.createConfigFileSettings());
         for (Cds0Datagram cds0Datagram : processingDatagrams) {
            // Datagrams are appended in configuration order, which sets the order of names in the
            // result.
            moduleContainer.appendXml(cds0Datagram.getDocument().getRootElement());
         }
         result = new StringBuilder();
         boolean isFirst = true;
         for (BaseModule module : moduleContainer.getModules()) {
            if (!isFirst) {
               result.append(" -> ");
            }
            result.append(module.getDisplayName());
            isFirst = false;
         }
      } else {
         result = new StringBuilder("No processing");
      }
      return result.toString();
   }

   /**
    * Resolves a code for a grow text in three steps. Codes the summary already knows win, then
    * codes this builder issued earlier, and only then is a new code drawn. If "X" is unknown and
    * the summary hands out 7, this call adds one SchoolGrow3D row, and every later call with "X"
    * returns 7 without a row.
    */
   private int getOrCreateGrowNumber(
            SchoolSummaryManager summary, ObservationBatch batch,
            ScatterObject3D scatterObject, String text) {
      int growNumber;
      if (summary.getSchoolGrowCodes().containsKey(text)) {
         growNumber = summary.getSchoolGrowCodes().get(text);
      } else if (growNumbers.containsKey(text)) {
         growNumber = growNumbers.get(text);
      } else {
         growNumber = summary.nextSchoolGrowCode();
         growNumbers.put(text, growNumber);
         // The new row is keyed by the nation, platform and survey of the scatter object that
         // first needed it.
         SchoolGrow3DPK grow3DPK = new SchoolGrow3DPK(
                  scatterObject.getCompId().getNation(),
                  scatterObject.getCompId().getPlatform(),
                  scatterObject.getCompId().getSurvey(),
                  growNumber);
         SchoolGrow3D schoolGrow = new SchoolGrow3D(grow3DPK, text);
         batch.schoolGrows.add(schoolGrow);
      }
      return growNumber;
   }

   /**
    * Same three-step lookup as getOrCreateGrowNumber, applied to processing descriptions and
    * Preprocess3D rows.
    */
   private int getOrCreatePreprocessNumber(
            SchoolSummaryManager summary, ObservationBatch batch,
            ScatterObject3D scatterObject, String text) {
      int preprocessNumber;
      if (summary.getPreprocessCodes().containsKey(text)) {
         preprocessNumber = summary.getPreprocessCodes().get(text);
      } else if (preprocessNumbers.containsKey(text)) {
         preprocessNumber = preprocessNumbers.get(text);
      } else {
         preprocessNumber = summary.nextPreprocessCode();
         preprocessNumbers.put(text, preprocessNumber);
         Preprocess3DPK preprocess3DPK = new Preprocess3DPK(
                  scatterObject.getCompId().getNation(),
                  scatterObject.getCompId().getPlatform(),
                  scatterObject.getCompId().getSurvey(),
                  preprocessNumber);
         Preprocess3D preprocess = new Preprocess3D(preprocess3DPK, text);
         batch.preprocesses.add(preprocess);
      }
      return preprocessNumber;
   }

   /**
    * Dates the observation by the sample's own time rather than the school start, and finds its
    * ping through the school's ping indexes at that time.
    */
   private static Observation createNavigationObservation(Survey survey, School school, SchoolSample schoolSample, DataFileSet files) {
      long ntDate = schoolSample.getNtDate();

      PingIndex pingIndex = school.getPingIndexes().indexAt(ntDate);

      // The sample time is converted from NTDate form to milliseconds before it is split into
      // database date and time.
      DatabaseTime dbTime = new DatabaseTime(NTDate.ntDateToTimeInMillis(ntDate));
      int obsDate = dbTime.getDate();
      int obsTime = dbTime.getTime();
      Observation observation = ObservationFactory.createObservation(new ObservationPK(
               survey.getCompId().getNation(),
               survey.getCompId().getPlatform(),
               survey.getCompId().getSurvey(),
               obsDate, obsTime,
               ObservationTypeEnum.NAVIGATION_DATA_INPUT.getValue()),
               files, pingIndex);
      return observation;
   }

   /**
    * The sequence is 0 for whole-school rows and 1 upward for samples, and the data-kind code
    * keeps uncorrected and corrected rows apart under one object number.
    */
   private static SchoolMorphology3DPK morphologyKey(Survey survey, School school, int sampleIndex, DataKind dataKind) {
      return new SchoolMorphology3DPK(
               survey.getCompId().getNation(),
               survey.getCompId().getPlatform(),
               survey.getCompId().getSurvey(),
               school.getObjectNumber(),
               sampleIndex,
               dataKind.getCode());
   }

   /**
    * Adds one position, one morphology and one data row for a sample, all sharing the same
    * morphology key. Shape, range and data properties are fetched and cast, while kernel and hole
    * properties are looked up and may be absent.
    */
   private static void addMorphologyRecords(Survey survey, Observation observation, School school,
            int sampleIndex, SchoolSample schoolSample,
            DataKind dataKind, GeoPoint navigationPosition, ObservationBatch batch) {
      SchoolMorphology3DPK morph3DPK = morphologyKey(survey, school, sampleIndex, dataKind);
      // Morphology date and time come from the school start, not from the sample's own time.
      DatabaseTime startTime = new DatabaseTime(school.getStartTime());
      int obsDate = startTime.getDate();
      int obsTime = startTime.getTime();
      SchoolShapeProperties shape =
               (SchoolShapeProperties) schoolSample.getProperties(SchoolShapeProperties.class);
      SchoolRangeProperties sample =
               (SchoolRangeProperties) schoolSample.getProperties(SchoolRangeProperties.class);
      KernelProperties kernels = schoolSample.findProperties(KernelProperties.class);
      HoleProperties holes = schoolSample.findProperties(HoleProperties.class);

      float coordinate1;
      float coordinate2;
      float coordinate3;
      float coordinate4;
      float coordinate5;
      float coordinate6;
      float coordinate7;
      float coordinate8;
      float width;
      float length;
      float height;
      float distanceToBottom;
      float bottomDepth;
      // Only the two detected kinds are handled. Any other kind throws IllegalArgumentException
      // before a row is added, so the batch is left without this sample's rows.
      switch (dataKind) {
         case SCHOOL_DETECTED_UNCORRECTED -> {
            GeometryMetrics metrics = GeometryMetrics.create(
                     shape.getLatitude(), shape.getLongitude(), shape.getDepth(),
                     navigationPosition);
            coordinate1 = metrics.getCoordinate1();
            coordinate2 = metrics.getCoordinate2();
            coordinate3 = metrics.getCoordinate3();
            coordinate4 = metrics.getCoordinate4();
            coordinate5 = metrics.getCoordinate5();
            coordinate6 = metrics.getCoordinate6();
            coordinate7 = metrics.getCoordinate7();
            coordinate8 = metrics.getCoordinate8();
            width = shape.getSurface();
            length = shape.getVolume();
            height = shape.getDistanceToBottom();
            distanceToBottom = shape.getBottomDepth();
            bottomDepth = shape.getDistanceToSurface();
         }
         case SCHOOL_DETECTED_CORRECTED -> {
            // The corrected branch feeds corrected position and depth into the same metric
            // calculation, with the same navigation position.
            GeometryMetrics metrics = GeometryMetrics.create(
                     shape.getCorrectedLatitude(), shape.getCorrectedLongitude(),
                     shape.getCorrectedDepth(),
                     navigationPosition);
            coordinate1 = metrics.getCoordinate1();
            coordinate2 = metrics.getCoordinate2();
            coordinate3 = metrics.getCoordinate3();
            coordinate4 = metrics.getCoordinate4();
            coordinate5 = metrics.getCoordinate5();
            coordinate6 = metrics.getCoordinate6();
            coordinate7 = metrics.getCoordinate7();
            coordinate8 = metrics.getCoordinate8();
            width = shape.getCorrectedSurface();
            length = shape.getCorrectedVolume();
            height = shape.getCorrectedDistanceToBottom();
            distanceToBottom = shape.getCorrectedBottomDepth();
            bottomDepth = shape.getCorrectedDistanceToSurface();
         }
         default -> throw new IllegalArgumentException(dataKind.toString());
      }
      // The shape flag is stored as 1 when set and 0 otherwise.
      boolean errorFlag = shape.getFlag().getValue();
      SchoolDataProperties dataProperties =
               (SchoolDataProperties) schoolSample.getProperties(SchoolDataProperties.class);

      // The footprint combines the school's geographic position, the sample position and the
      // length of the sample's species value.
      Footprint footprint = Footprint.create(school.getSchoolPosition().getGeographicalPosition(),
               sample.getPosition(), sample.getSpecies().length());

      SchoolPosition3D schoolPosition = new SchoolPosition3D(
               morph3DPK,
               observation.getCompId().getObservationDate(),
               observation.getCompId().getObservationTime(),
               footprint.getLatitude(),
               footprint.getLongitude(),
               footprint.getDepth(),
               footprint.getDistanceToVessel());
      batch.positions.add(schoolPosition);
      // The sixth coordinate is stored after the seventh and eighth
      SchoolMorphology3D schoolMorphology = new SchoolMorphology3D(
               morph3DPK,
               obsDate,
               obsTime,
               Scope.LOCAL.getCode(),
               coordinate1,
               coordinate2,
               coordinate3,
               coordinate4,
               coordinate5,
               coordinate7,
               coordinate8,
               coordinate6,
               0,
               0,
               0,
               width,
               length,
               0,
               height,
               distanceToBottom,
               bottomDepth,
               (short) 0,
               errorFlag ? (short) 1 : 0,
               sample.getReading().getValue(),
               sample.getHighBound().floatValue(),
               sample.getLowBound().floatValue(),
               school.getCategories().getAssignments().size(),
               null == holes ? (short) -1 : (short) holes.getCount(),
               null == kernels ? (short) -1 : (short) kernels.getCount());
      batch.morphologies.add(schoolMorphology);
      // The weight is 1 for uncorrected rows. For corrected rows it is volume divided by corrected
      // volume, so 40 over 50 gives 0.8, and a rate of 2.0 is then stored as 1.6.
      float weight = DataKind.SCHOOL_DETECTED_UNCORRECTED == dataKind ?
               1 :
               shape.getVolume() / shape.getCorrectedVolume();
      // Uses the uncorrected volume even for corrected rows. A rate of 2.0 and a volume of 40 give
      // 80.
      float totalIntegration = dataProperties.getRate() * shape.getVolume();
      SchoolData3D data = createSchoolData(schoolMorphology, weight,
               dataProperties.getMinValue(), dataProperties.getMaxValue(),
               dataProperties.getRate(), dataProperties.getOffset(), totalIntegration,
               observation);
      batch.schoolData.add(data);
   }

   /**
    * Adds the sequence-0 position, morphology and data rows for a whole school. Geometry comes
    * from the summary's volume and acoustic properties, and the flags and readings are folded over
    * all samples.
    */
   private static void addSchoolRecords(Survey survey, Observation observation,
            School school, SchoolSummary summary,
            Collection<SchoolSample> samples, DataKind dataKind, ObservationBatch batch) {
      SchoolMorphology3DPK schoolMorphology3DPK = morphologyKey(survey, school, 0, dataKind);
      DatabaseTime startTime = new DatabaseTime(school.getStartTime());
      int obsDate = startTime.getDate();
      int obsTime = startTime.getTime();
      SchoolVolumeProperties volumeProperties = summary.getProperties(SchoolVolumeProperties.class);
      SchoolAcousticProperties acousticProperties = summary.getProperties(SchoolAcousticProperties.class);
      Vec3 centroid = volumeProperties.getCentroid();
      // The centroid's x and y become the reference point both for the geometry metrics and for
      // the footprint.
      GeoPoint centroidPoint = new GeoPoint(centroid.x(), centroid.y());

      float minReading;
      float maxHighBound;
      float lowBoundMinReading;
      float coordinate1;
      float coordinate2;
      float coordinate3;
      float coordinate4;
      float coordinate5;
      float coordinate6;
      float coordinate7;
      float coordinate8;
      float width;
      float length;
      float ratio;
      float height;
      float thickness;
      switch (dataKind) {
         case SCHOOL_DETECTED_UNCORRECTED -> {
            GeometryMetrics metrics = GeometryMetrics.create(
                     volumeProperties.getLatitude(), volumeProperties.getLongitude(), volumeProperties.getDepth(),
                     centroidPoint);
            coordinate1 = metrics.getCoordinate1();
            coordinate2 = metrics.getCoordinate2();
            coordinate3 = metrics.getCoordinate3();
            coordinate4 = metrics.getCoordinate4();
            coordinate5 = metrics.getCoordinate5();
            coordinate6 = metrics.getCoordinate6();
            coordinate7 = metrics.getCoordinate7();
            coordinate8 = metrics.getCoordinate8();
            width = volumeProperties.getWidth();
            length = volumeProperties.getLength();
            // The ratio is stored as 0 when the width is 0, rather than calling VolumeCalculator.
            ratio = width != 0 ? VolumeCalculator.ratio(length, width) : 0;
            height = volumeProperties.getHeight();
            thickness = volumeProperties.getThickness();
         }
         case SCHOOL_DETECTED_CORRECTED -> {
            GeometryMetrics metrics = GeometryMetrics.create(
                     volumeProperties.getCorrectedLatitude(), volumeProperties.getCorrectedLongitude(), volumeProperties.getCorrectedDepth(),
                     centroidPoint);
            coordinate1 = metrics.getCoordinate1();
            coordinate2 = metrics.getCoordinate2();
            coordinate3 = metrics.getCoordinate3();
            coordinate4 = metrics.getCoordinate4();
            coordinate5 = metrics.getCoordinate5();
            coordinate6 = metrics.getCoordinate6();
            coordinate7 = metrics.getCoordinate7();
            coordinate8 = metrics.getCoordinate8();
            width = volumeProperties.getCorrectedWidth();
            length = volumeProperties.getCorrectedLength(acousticProperties);
            ratio = width != 0 ? VolumeCalculator.ratio(length, width) : 0;
            height = volumeProperties.getCorrectedHeight();
            thickness = volumeProperties.getCorrectedThickness();
         }
         default -> throw new IllegalArgumentException(dataKind.toString());
      }
      // Set as soon as any sample's shape flag is set. The loop stops at the first such sample.
      boolean errorFlag = false;
      for (SchoolSample sample : samples) {
         SchoolShapeProperties si2 = sample.getProperties(SchoolShapeProperties.class);
         if (si2.getFlag().getValue()) {
            errorFlag = true;
            break;
         }
      }
      // -REFERENCE is a sentinel for "no reading". Samples carrying it are skipped, and the first
      // real reading seeds the minimum. With readings -REFERENCE, 12 and 9, minReading ends at 9
      // with that sample's low bound. If no sample has a real reading, the fields stay at
      // -REFERENCE and REFERENCE.
      minReading = -SchoolRangeProperties.REFERENCE.floatValue();
      maxHighBound = Float.MAX_VALUE;
      lowBoundMinReading = SchoolRangeProperties.REFERENCE.floatValue();
      for (SchoolSample sample : samples) {
         SchoolRangeProperties sample2 = sample.getProperties(SchoolRangeProperties.class);
         float reading = sample2.getReading().getValue();
         if (reading != -SchoolRangeProperties.REFERENCE.floatValue()) {
            if (minReading == -SchoolRangeProperties.REFERENCE.floatValue()) {
               minReading = reading;
               // The low bound is always taken from the same sample as the current minimum
               // reading.
               lowBoundMinReading = sample2.getLowBound().floatValue();
            }
            else if (reading < minReading) {
               minReading = reading;
               lowBoundMinReading = sample2.getLowBound().floatValue();
            }
         }
         // Keeps the smallest high bound over every sample, including those without a reading.
         // With no samples it stays Float.MAX_VALUE.
         maxHighBound = Math.min(maxHighBound, sample2.getHighBound().floatValue());
      }

      // The footprint here is built from the centroid, the volume latitude and the school radius
      // instead of sample positions.
      Footprint footprint = Footprint.create(centroidPoint,
               volumeProperties.getLatitude(), school.getRadius());
      SchoolPosition3D schoolPosition = new SchoolPosition3D(
               schoolMorphology3DPK,
               observation.getCompId().getObservationDate(),
               observation.getCompId().getObservationTime(),
               footprint.getLatitude(),
               footprint.getLongitude(),
               footprint.getDepth(),
               footprint.getDistanceToVessel());
      batch.positions.add(schoolPosition);
      // The sixth coordinate is stored after the seventh and eighth
      SchoolMorphology3D schoolMorphology = new SchoolMorphology3D(
               schoolMorphology3DPK,
               obsDate,
               obsTime,
               Scope.LOCAL.getCode(),
               coordinate1,
               coordinate2,
               coordinate3,
               coordinate4,
               coordinate5,
               coordinate7,
               coordinate8,
               coordinate6,
               0,
               0,
               0,
               width,
               length,
               0,
               ratio,
               thickness,
               height,
               (short) 0,
               errorFlag ? (short) 1 : 0,
               minReading,
               maxHighBound,
               lowBoundMinReading,
               school.getCategories().getAssignments().size(),
               (short) 0,
               (short) 0);
      batch.morphologies.add(schoolMorphology);
      // For corrected rows the weight is length divided by corrected length, so 30 over 40 gives
      // 0.75.
      float weight = DataKind.SCHOOL_DETECTED_UNCORRECTED == dataKind ?
               1 :
               volumeProperties.getLength() / volumeProperties.getCorrectedLength(acousticProperties);
      // Starts at the infinities so the first sample sets both values. rate keeps the smallest
      // sample minimum and offset the largest maximum. With no samples they stay infinite, and the
      // int casts in createSchoolData turn them into Integer.MAX_VALUE and Integer.MIN_VALUE.
      float rate = Float.POSITIVE_INFINITY;
      float offset = Float.NEGATIVE_INFINITY;
      for (SchoolSample sample : samples) {
         SchoolDataProperties sdp = sample.getProperties(SchoolDataProperties.class);
         rate = Math.min(rate, sdp.getMinValue());
         offset = Math.max(offset, sdp.getMaxValue());
      }
      // Density times the uncorrected length, the same for both data kinds.
      float totalIntegration = acousticProperties.getDensity() * volumeProperties.getLength();
      SchoolData3D data = createSchoolData(schoolMorphology, weight, rate, offset,
               acousticProperties.getRate(), -1, totalIntegration, observation);
      batch.schoolData.add(data);
   }

   /**
    * Copies the whole morphology key into the data key and adds a final field of 0. Average and
    * substance are truncated toward zero, so 3.9 becomes 3 and -3.9 becomes -3. The remaining
    * three floats pass through DatabaseUtils.toFiniteFloat before storage.
    */
   private static SchoolData3D createSchoolData(SchoolMorphology3D schoolMorphology,
            float weight, float average, float substance,
            float wbatResult,
            float offset, float totalIntegration, Observation observation) {
      SchoolMorphology3DPK compId = schoolMorphology.getCompId();
      SchoolData3DPK schoolData3DPK = new SchoolData3DPK(
               compId.getNation(),
               compId.getPlatform(),
               compId.getSurvey(),
               compId.getObject3D(),
               compId.getSchoolObjectType3D(),
               compId.getSequence(),
               0);
      SchoolData3D data = new SchoolData3D(schoolData3DPK,
               observation.getCompId().getObservationDate(),
               observation.getCompId().getObservationTime(),
               (int) average, (int) substance,
               DatabaseUtils.toFiniteFloat(totalIntegration),
               DatabaseUtils.toFiniteFloat(wbatResult * weight),
               DatabaseUtils.toFiniteFloat(offset));
      return data;
   }
}
