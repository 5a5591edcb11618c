/*
 * Holds the state shared by leaf and composite school candidates: identity (school ID and object
 * number), interpretation, ping set mask, cached school parameters, bubble correction and grow
 * status. A school is either built new, with a fresh ID drawn from the plugin's work data, or read
 * from a schoolData XML element in the layout that toXml writes. Most value getters read the first
 * matching processor from the cached ping group, and they return zero while the change notifier
 * reports the school as blocked. Changes to the ping set, the aspects or the parameter reference
 * go through the SchoolChangeNotifier, which reports them to listeners. Subclasses supply the
 * time, the indices and the parent and child links.
 */
package no.torteno.promus.lsss.growth;

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.region.ChannelInterpretation;
import no.torteno.korona.region.Interpretation;
import no.torteno.korona.region.InterpretationContainer;
import no.torteno.lsss.LSSS;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.database.SchoolDatabase;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.criteria.GrowReport;
import no.torteno.promus.lsss.criteria.SchoolMask;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionAverages;
import no.torteno.promus.lsss.morphology.SchoolCache;
import no.torteno.promus.lsss.morphology.SchoolMorphology;
import no.torteno.promus.lsss.movement.GravityCenterProcessor;
import no.torteno.promus.lsss.position.DistanceParameters;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.geo.Earth;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.GeoPoint;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A school candidate. Either a composite school, made of leaf schools, or a
 * leaf school.
 * <p>
 * A school has an interpretation, a school ID and an optional object number.
 */
public abstract sealed class School implements Comparable, InterpretationContainer permits CompositeSchool, LeafSchool {
  /**
   * Name of the root element that toXml creates.
   */
  public static final String SCHOOL_TAG = "schoolData";
  private static final String OBJECT_NUMBER_ATTR = "ObjectNumber";
  private static final String SCHOOL_ID_ATTR = "SchoolIdNumber";
  private static final String PARAMETERS_TAG = "schoolParameters";
  private static final String BUBBLE_CORRECTION_TAG = "bubbleCorrection";
  /**
   * Holds whether the aspect parameters of the school have been computed.
   */
  private static final String ASPECT_COMPLETE_TAG = "aspectComputationComplete";
  /**
   * Attribute holding true or false on the aspect-completion element.
   */
  private static final String VALUE_ATTR = "value";
  private static final String BUBBLE_CORRECTION_VALUE_ATTR = "bubbleCorrectionValue";
  //###########################################################################
  //instance fields
  //***************************************************************************
  private final LSSS lsss;
  private final SchoolAspects schoolAspects;
  private final Interpretation interpretation;
  /**
   * Defaults to 1 and keeps that value when the XML being read has no bubble correction element.
   */
  private float bubbleCorrection = 1f;
  /**
   * Notifies listeners of state changes of this school.
   */
  private final SchoolChangeNotifier stateManager = new SchoolChangeNotifier(this);
  /**
   * Used only to check whether the object number is stored, for isInDatabase and isLocked.
   */
  private final SchoolDatabase database;
  /**
   * Object number for schools that have not yet been given one; also used when the XML lacks the
   * ObjectNumber attribute.
   */
  public static final int UNSET_OBJECT_NUMBER = -1;
  /**
   * Read from file or set through {@link #setObjectNumber(int) }. Read through
   * {@link #getObjectNumber() }.
   */
  private int objectNumber;
  /**
   * Changed after construction only by resetSchoolId.
   */
  private long schoolId;
  /**
   * Do not change outside constructor.
   */
  private ParametersCache schoolParams;
  /**
   * Also the source of the data file set, so getDataFileSet and everything built on it read
   * through this field.
   */
  private SchoolMask pingSet;
  /**
   * Starts as GrowReport.NONE and is neither written to nor read from XML.
   */
  private GrowReport status = GrowReport.NONE;
  private final GrowParameters config;
  /**
   * Ping index of the school.
   */
  private final PingIndex pingIndex;
  private boolean aspectComplete = false;
  /**
   * Not stored in XML; null until setTransform is called.
   */
  private @Nullable TRS transform;

  //###########################################################################
  //constructors
  //***************************************************************************
  /**
   * Construct a school read from XML.
   *
   * @param set The data set that contains this school.
   * @param pingIndex Ping index of the school.
   */
  School(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, Element xml, GrowParameters config, PingIndex pingIndex) {
    // The general constructor runs first and fills pingSet with an empty mask on the same set.
    // readInterpretation needs that mask, because it reaches the data file set through pingSet.
    this(lsss, schoolAspects, set, database, config, parseObjectNumber(xml), parseSchoolId(lsss, xml), pingIndex);
    readInterpretation(xml);
    // Replaces the ParametersCache built by the general constructor with one read from the
    // schoolParameters element.
    readSchoolParameters(xml, config);
    readBubbleCorrection(xml);
    readAspectComplete(xml);
    // The mask element is optional because toXml omits it for an empty ping set; without it the
    // school keeps an empty mask. Assigning the field here, unlike calling setPingSet, sends no
    // notification.
    this.pingSet = xml.element(SchoolMask.ELEMENT_NAME) != null ? new SchoolMask(set, xml) : new SchoolMask(set);
  }

  /**
   * Construct a new school.
   *
   * @param set The data set that contains this school.
   * @param pingIndex Ping index of the school.
   */
  School(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, GrowParameters config, PingIndex pingIndex) {
    // Every new school draws a fresh ID and starts with UNSET_OBJECT_NUMBER.
    this(lsss, schoolAspects, set, database, config, UNSET_OBJECT_NUMBER, getDefaultSchoolId(lsss), pingIndex);
  }

  /**
   * General-purpose constructor which is passed all values explicitly.
   *
   * @param set The data set that contains this school.
   * @param pingIndex Ping index of the school.
   */
  School(LSSS lsss, SchoolAspects schoolAspects, DataFileSet set, SchoolDatabase database, GrowParameters config, int objectNumber, long schoolId, PingIndex pingIndex) {
    this.lsss = lsss;
    this.config = config;
    this.schoolAspects = schoolAspects;
    this.database = database;
    this.interpretation = new Interpretation(1);
    this.schoolParams = new ParametersCache(schoolAspects, config);
    // Starts with an empty mask so that getDataFileSet works before any ping set is assigned.
    this.pingSet = new SchoolMask(set);
    this.objectNumber = objectNumber;
    this.schoolId = schoolId;
    this.pingIndex = pingIndex;
  }

  //###########################################################################
  //graph integration
  //***************************************************************************
  /**
   * Compare by ping time first and by school ID second.
   */
  public int compareByTime(School other) {
    // Ties in time fall to the school ID, so distinct schools at the same time still get a fixed
    // order; for example, IDs 7 and 9 at equal times compare as negative.
    final int first = Long.compare(getTime(), other.getTime());
    if (first != 0) {
      return first;
    } else {
      return Long.compare(getSchoolId(), other.getSchoolId());
    }
  }

  //###########################################################################
  //school values
  //***************************************************************************
  public double getLogPower() {
    // Each value getter returns zero while the school is blocked, without touching the cached
    // parameters.
    if (stateManager.isBlocked()) {
      return 0d;
    }
    PingGroup set = getDataSet();
    final DistributionAverages dSv = set.getFirst(DistributionAverages.class);
    final SchoolCache dBack = set.getFirst(SchoolCache.class);
    final float dGlobalBkUp = dBack.getGridVolume();
    // Divides the grid volume by the SchoolCache volume scale for the distribution averages. For
    // example, grid volume 200 and scale 4 give v = 50, and the weighted average Sv is multiplied
    // by 50 before conversion to the log domain.
    final float v = dGlobalBkUp / dBack.computeVolumeScale(dSv);
    return PowerData.svToLogSv(dSv.getAvgSvWeighted() * v);
  }

  /**
   * @return The weighted average Sv in the log domain.
   */
  public double getLogSv() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    return PowerData.svToLogSv(getDataSet().getFirst(DistributionAverages.class).getAvgSvWeighted());
  }

  /**
   * @return The weighted average Sv times the school grid volume.
   */
  public double getSv() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    PingGroup set = getDataSet();
    final DistributionAverages dSv = set.getFirst(DistributionAverages.class);
    final SchoolCache dBack = set.getFirst(SchoolCache.class);
    final float dGlobalBkUp = dBack.getGridVolume();
    // Same product as getLogPower, without the volume scale and the log conversion: an average of
    // 0.01 and a grid volume of 200 give 2.
    return dSv.getAvgSvWeighted() * dGlobalBkUp;
  }

  /**
   * @return The school grid volume.
   */
  public double getRawValue() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    return cache.getGridVolume();
  }

  public float getScale() {
    if (stateManager.isBlocked()) {
      return 0f;
    }
    // Returns the Sv of the strongest cell in the school cache.
    return getDataSet().getFirst(SchoolCache.class).getStrongestCellSv();
  }

  public float getMinNegX() {
    if (stateManager.isBlocked()) {
      return 0f;
    }
    // With no distance items, the start value Float.MAX_VALUE is returned. Taking the minimum of
    // the negated x values gives the negative of the largest x: x values 2 and 5 yield -5.
    float min = Float.MAX_VALUE;
    for (DistanceParameters distance : getItemsOfType(DistanceParameters.class)) {
      min = Min.of(min, -distance.getDistanceToShipVec().x());
    }
    return min;
  }

  public float getMeanQ() {
    if (stateManager.isBlocked()) {
      return 0f;
    }
    float total = 0f;
    int count = 0;
    for (DistanceParameters distance : getItemsOfType(DistanceParameters.class)) {
      total += distance.getAverageDistanceToShip();
      ++count;
    }
    // Guards against dividing by zero when no ping holds distance parameters.
    if (count == 0) {
      return 0f;
    }
    return total / count;
  }

  public float getMaxNegP() {
    if (stateManager.isBlocked()) {
      return 0f;
    }
    // Empty input returns -Float.MAX_VALUE. The maximum of the negated longest distances is the
    // negative of the smallest one: 10 and 30 yield -10.
    float max = -Float.MAX_VALUE;
    for (DistanceParameters distance : getItemsOfType(DistanceParameters.class)) {
      max = Max.of(max, -distance.getLongestDistanceToShip());
    }
    return max;
  }

  public float getMinLength() {
    if (stateManager.isBlocked()) {
      return 0f;
    }
    // Smallest distance-to-ship vector length over all pings, or Float.MAX_VALUE when no ping has
    // distance parameters.
    float min = Float.MAX_VALUE;
    for (DistanceParameters distance : getItemsOfType(DistanceParameters.class)) {
      min = Min.of(min, distance.getDistanceToShipVec().length());
    }
    return min;
  }

  /**
   * @return The number of channels spanned by the ping set. Returns zero if the
   * DataFileSet contains no beam configuration.
   */
  public int getChannelCount() {
    if (stateManager.isBlocked()) {
      return 0;
    }
    // Beam indices come from the beam grid configuration of the data file set, not from the
    // school's own parameters.
    final BeamGridPingItem conf = pingSet.getDataFileSet().getConfigurationItem(BeamGridPingItem.class);
    if (conf == null) {
      return 0;
    }
    int lowest = Integer.MAX_VALUE;
    int highest = Integer.MIN_VALUE;
    for (PingBeamMask mask : pingSet.getMasks()) {
      for (final Integer inner : mask.getNonEmptyMasks().keySet()) {
        final int beamId = conf.getBeamIndex(inner);
        // Channel numbers are one-based, so beam index 0 is channel 1.
        final int channelNo = beamId + 1;
        lowest = Min.of(lowest, channelNo);
        highest = Max.of(highest, channelNo);
      }
    }
    // If no non-empty mask was seen, highest is still Integer.MIN_VALUE and zero is returned.
    // Otherwise the span is inclusive, so channels 3 to 7 give 5.
    if (highest < 0) {
      return 0;
    } else {
      return highest - lowest + 1;
    }
  }

  public double getTimeSpan() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    // The z extent of the uncorrected bounding box in the school cache.
    return getDataSet().getFirst(SchoolCache.class).getUncorrectedBoxExtent().z();
  }

  public double getUpperBound() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    // Center plus half the z extent: center 20 and extent 8 give 24 here, and getLowerBound gives
    // 16 for the same box.
    return cache.getUncorrectedBoxCenter().z() + cache.getUncorrectedBoxExtent().z() * 0.5d;
  }

  public double getCenter() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    return getDataSet().getFirst(SchoolCache.class).getUncorrectedBoxCenter().z();
  }

  public double getLowerBound() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    return cache.getUncorrectedBoxCenter().z() - cache.getUncorrectedBoxExtent().z() * 0.5d;
  }

  public double getExtentO() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    return cache.getUncorrectedMinElongation();
  }

  public double getSpacing() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    return cache.getUncorrectedMaxElongation();
  }

  public double getAnisotropy() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    final SchoolCache cache = getDataSet().getFirst(SchoolCache.class);
    final Vec3 vec = cache.getUncorrectedBoxExtent();
    // Ratio of the largest to the smallest box extent across the three axes: extents 2, 4 and 8
    // give 4.
    return Max.of(vec.x(), vec.y(), vec.z()) / Min.of(vec.x(), vec.y(), vec.z());
  }

  public double getLength() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    // Length of the gravity center speed vector taken from the GravityCenterProcessor.
    return getDataSet().getFirst(GravityCenterProcessor.class).getGravityCenterSpeed().getValue().length();
  }

  public double getAverageX() {
    if (stateManager.isBlocked()) {
      return 0d;
    }
    double total = 0d;
    int count = 0;
    for (SchoolMorphology morphology : getItemsOfType(SchoolMorphology.class)) {
      total += morphology.getUncorrectedSphericity();
      ++count;
    }
    // Mean uncorrected sphericity over the pings that have a morphology item, or zero when none
    // do.
    return count > 0 ? total / count : 0;
  }

  public String describe(boolean appendPosition, String suffix) {
    // Appends the ID, then an optional position and suffix, then " (P)" when processed files are
    // used. For example, ID 42 with suffix x and processed files gives "42 x (P)".
    final StringBuilder builder = new StringBuilder().append(getSchoolId());
    if (appendPosition) {
      String positionInit;
      final GeoPoint point = getPingIndex().getGeographicalPosition();
      // When the ping index has no geographic position, the school is described as "unknown"
      // rather than failing.
      if (point != null) {
        positionInit = Earth.formatGeoPoint(point, "%.4f");
      } else {
        positionInit = "unknown";
      }
      builder.append(' ').append(positionInit);
    }
    if (!suffix.isEmpty()) {
      builder.append(' ').append(suffix);
    }
    if (config.useProcessedFiles.getBooleanValue()) {
      builder.append(" (P)");
    }
    return builder.toString();
  }

  public String describe(boolean appendPosition) {
    return describe(appendPosition, "");
  }

  public void setAspectComplete(boolean aspectComplete) {
    this.aspectComplete = aspectComplete;
  }

  public boolean isAspectComplete() {
    return aspectComplete;
  }

  public void setStatus(GrowReport status) {
    this.status = status;
  }

  public GrowReport getStatus() {
    return status;
  }

  public LSSS getLsss() {
    return lsss;
  }

  /**
   * @return True if the ping index of the school is inside the data set's total
   * range, false otherwise.
   */
  public boolean isInsideRange() {
    // Checks the school's own ping index, not its ping set, against the data file set's total
    // range.
    return getDataFileSet().getTotalRange().contains(pingIndex);
  }

  public SchoolParameters getParameterSet() {
    return schoolParams.get();
  }

  public PingGroup getDataSet() {
    // Goes through ParametersCache.get on each call instead of holding the ping group.
    return schoolParams.get().getPingGroup();
  }

  public Interpretation getInterpretation() {
    return interpretation;
  }

  public ChannelInterpretation getFirstChannel() {
    // Needs the interpretation to have at least one channel; isInterpretationInitialized,
    // hasAssignments and getPartitionFactor all rely on this.
    return interpretation.getChannelInterpretations().getFirst();
  }

  public void setBubbleCorrection(float bubbleCorrection) {
    this.bubbleCorrection = bubbleCorrection;
  }

  /**
   * @return The bubble correction factor.
   */
  public float getBubbleCorrection() {
    return bubbleCorrection;
  }

  @Nullable
  public PingTimeGroup getPing(PingIndex index) {
    // Looks up the per-ping map by the index's NT date and returns null when the school has no
    // group for that time.
    return schoolParams.get().getPerPingMap().get(index.getNTDate());
  }

  public NavigableMap<Long, PingTimeGroup> getPings() {
    return schoolParams.get().getPerPingMap();
  }

  /**
   * Collect, from every ping, the item of the given type.
   *
   * @return A list with matching items.
   */
  public <T extends PingProcessor> List<T> getItemsOfType(Class<T> childClass) {
    final List<T> matches = new ArrayList<>();
    // Iterates in the map's ascending key order. Pings without an item of the type are skipped, so
    // the list may be shorter than the number of pings.
    for (PingTimeGroup value : getPings().values()) {
      final T object = value.findFirst(childClass);
      if (object != null) {
        matches.add(object);
      }
    }
    return matches;
  }

  public SchoolMask getPingSet() {
    return pingSet;
  }

  /**
   * Update the ping set and notify the listeners.
   */
  public void setPingSet(SchoolMask pingSet) {
    this.pingSet = pingSet;
    // Every call notifies listeners through the notifier, with first count 100 for a non-empty
    // mask and 0 otherwise.
    stateManager.setFirstCount(pingSet.isEmpty() ? 0 : 100);
  }

  /**
   * Erase the ping set and apply the given aspects.
   */
  public void resetAspects(SchoolAspects schoolAspects, boolean set) {
    // The fresh mask uses the current data file set, which is read from the old ping set before it
    // is replaced.
    setPingSet(new SchoolMask(getDataFileSet()));
    // Forces the first count to zero whatever isEmpty reports for the new mask; listeners are
    // notified by both calls.
    stateManager.setFirstCount(0);
    applyAspects(schoolAspects, set);
  }
  //###########################################################################
  //aspect parameters
  //***************************************************************************

  /**
   * Apply the given aspects to the school parameters and notify the listeners.
   */
  public void applyAspects(SchoolAspects schoolAspects, boolean set) {
    // Resets the cached parameters in place, then sets the second count to 0, which notifies
    // listeners.
    schoolParams.get().reset(schoolAspects, set);
    stateManager.setSecondCount(0);
  }

  /**
   * @return The ping range of the ping set.
   */
  public PingRange getPingRange() {
    return pingSet.getPingRange();
  }

  public FloatRange getDepthRange() {
    return getDataSet().getFirst(SchoolCache.class).getDrawable().getValueRange();
  }

  /**
   * @return The ping index of the school.
   */
  public PingIndex getPingIndex() {
    return pingIndex;
  }

  public @Nullable TRS getTransform() {
    return transform;
  }

  public void setTransform(@Nullable TRS transform) {
    this.transform = transform;
  }

  //###########################################################################
  //*** REFERENCING ***
  //***************************************************************************
  /**
   * Notify the listeners if the reference is the one to the school parameters.
   *
   * @param reference The reference that changed.
   * @return True if the reference is the one to the school parameters.
   */
  public boolean onReferenceChanged(Reference<? extends SchoolParameters> reference) {
    // Only the reference held by this school's parameters cache triggers a notification; any other
    // reference returns false and sends nothing.
    if (reference.equals(schoolParams.getReference())) {
      stateManager.setFirstCount(pingSet.isEmpty() ? 0 : 100);
      return true;
    }
    return false;
  }
  //###########################################################################
  //*** READING/WRITING ***
  //***************************************************************************

  public Element toXml() {
    // Writes the object number and school ID as attributes, then the grow parameters, bubble
    // correction, aspect flag, interpretation and cached school parameters, matching what the XML
    // constructor and the parse methods read.
    final Element schoolXml = DocumentHelper.createElement(SCHOOL_TAG)
            .addAttribute(OBJECT_NUMBER_ATTR, Integer.toString(objectNumber))
            .addAttribute(SCHOOL_ID_ATTR, Long.toString(schoolId));
    schoolXml.add(config.toXml());
    schoolXml.add(toBubbleElement());
    schoolXml.add(toAspectElement());
    interpretation.toXml(schoolXml, getDataFileSet(), false);
    schoolXml.add(schoolParams.toXml());
    // An empty ping set is left out, and reading then falls back to an empty mask.
    if (!pingSet.isEmpty()) {
      schoolXml.add(pingSet.toElement());
    }
    return schoolXml;
  }

  public void clearCache() {
    schoolParams.clearCache();
  }

  void setParameters(SchoolParameters parameters, GrowParameters config) {
    // Stores new parameters in the existing cache together with this school's aspects and the
    // given config.
    schoolParams.set(parameters, schoolAspects, config);
  }

  public boolean isValid() {
    final SchoolParameters set = getParameterSet();
    // A school is valid only when it has at least one per-ping entry and complete parameters.
    return !set.getPerPingMap().isEmpty() && set.isComplete();
  }

  public SchoolChangeNotifier getStateManager() {
    return stateManager;
  }

  public void resetSchoolId() {
    // Replaces the ID with the next value from the plugin engine's work data.
    this.schoolId = getDefaultSchoolId(lsss);
  }

  public static long getDefaultSchoolId(LSSS lsss) {
    // Each new school, each XML read without an ID and each resetSchoolId call come through here.
    final PromusPlugin plugin = lsss.getPluginManager().getFeaturePlugin(PromusPlugin.class);
    final var engine = plugin.getEngine();
    return engine.getWorkFileManager().getWorkData().next();
  }

  public long getSchoolId() {
    return schoolId;
  }

  public int getObjectNumber() {
    return objectNumber;
  }

  public void setObjectNumber(int objectNumber) {
    this.objectNumber = objectNumber;
  }

  public boolean isInDatabase() {
    // Depends only on the object number, so it is checked against whatever number the school
    // currently holds.
    return database.containsObject(objectNumber);
  }

  /** A school stored in the database is locked: its range in the database is deleted first. */
  public boolean isLocked() {
    return isInDatabase();
  }

  public boolean isInterpretationInitialized() {
    final ChannelInterpretation channel = getFirstChannel();
    return channel.isInitialized();
  }

  public boolean hasAssignments() {
    return !getFirstChannel().getAssignments().isEmpty();
  }

  /** The share of the school that its acoustic categories take: the sum of their shares. */
  public float getPartitionFactor() {
    float sum = 0f;
    // Adds up the assignment shares: 0.6 and 0.3 give 0.9, and no assignments give 0.
    for (float share : getFirstChannel().getAssignments().values()) {
      sum += share;
    }
    return sum;
  }

  public ArgChangeManager<SchoolChange> getChangeListeners() {
    return stateManager.getListeners();
  }

  public SchoolAspects getParameters() {
    return schoolAspects;
  }

  public DataFileSet getDataFileSet() {
    // The data file set belongs to the ping set, so it follows whatever mask setPingSet last
    // stored.
    return pingSet.getDataFileSet();
  }

  public long getStartTime() {
    if (pingSet.getMasks().isEmpty()) {
      //fall back on the ping index while the ping set has no masks
      return getPingIndex().getTimeInMillis();
    }
    // Uses the time of the first mask in the list.
    return pingSet.getMasks().getFirst().getTimeMillis();
  }

  private Element toAspectElement() {
    return DocumentHelper.createElement(ASPECT_COMPLETE_TAG).addAttribute(VALUE_ATTR, Boolean.toString(aspectComplete));
  }

  private Element toBubbleElement() {
    return DocumentHelper.createElement(BUBBLE_CORRECTION_TAG).addAttribute(BUBBLE_CORRECTION_VALUE_ATTR, Float.toString(bubbleCorrection));
  }
  //###########################################################################
  //*** LOADING ***
  //***************************************************************************

  private static int parseObjectNumber(Element schoolXml) {
    final String attr = schoolXml.attributeValue(OBJECT_NUMBER_ATTR);
    // A missing attribute gives UNSET_OBJECT_NUMBER, and a malformed one throws
    // NumberFormatException.
    if (attr != null) {
      return Integer.parseInt(attr);
    } else {
      return UNSET_OBJECT_NUMBER;
    }
  }

  private static long parseSchoolId(LSSS lsss, Element schoolXml) {
    final String schoolIdStr = schoolXml.attributeValue(SCHOOL_ID_ATTR);
    // A missing ID draws a fresh default, and a malformed one throws NumberFormatException.
    if (schoolIdStr != null) {
      return Long.parseLong(schoolIdStr);
    } else {
      return getDefaultSchoolId(lsss);
    }
  }

  private void readInterpretation(Element schoolElem) {
    interpretation.fromXml(schoolElem, getDataFileSet());
  }

  private void readSchoolParameters(Element schoolXml, GrowParameters config) {
    final Element parameters = schoolXml.element(PARAMETERS_TAG);
    // A missing schoolParameters element reaches ParametersCache as null.
    schoolParams = new ParametersCache(parameters, schoolAspects, config);
  }

  private void readAspectComplete(Element schoolElem) {
    final Element aspectComplete = schoolElem.element(ASPECT_COMPLETE_TAG);
    // A missing element keeps the default value of false.
    if (aspectComplete != null) {
      this.aspectComplete = Boolean.parseBoolean(aspectComplete.attributeValue(VALUE_ATTR));
    }
  }

  private void readBubbleCorrection(Element schoolElem) {
    final Element bubbleCorrection = schoolElem.element(BUBBLE_CORRECTION_TAG);
    // A missing element keeps the default factor of 1.
    if (bubbleCorrection != null) {
      this.bubbleCorrection = Float.parseFloat(bubbleCorrection.attributeValue(BUBBLE_CORRECTION_VALUE_ATTR));
    }
  }

  /**
   * Copy the interpretation of another school. Used to transfer a leaf school's
   * interpretation to its composite parent.
   */
  public void copyInterpretationFrom(School other) {
    interpretation.copyFrom(other.interpretation);
  }

  public GrowParameters getConfig() {
    return config;
  }

  //###########################################################################
  //virtual methods
  //***************************************************************************
  public abstract long getTime();

  public abstract int getStartIndex();

  public abstract int getEndIndex();

  public abstract List<School> getChildren();

  @Nullable
  public abstract School getParent();

  /**
   * Set the parent composite school.
   */
  public abstract void setParent(@Nullable CompositeSchool composite);

  //###########################################################################
  //overrides
  //***************************************************************************
  @Override
  public int compareTo(Object t) {
    // The cast throws ClassCastException for an argument that is not a School.
    return compareByTime((School) t);
  }
}
