/*
 * Accumulates pelagic 3D scatter samples, which are sv values keyed by acoustic category, phi
 * index, theta index and range index, into per-category sum and count grids, and then turns them
 * into averages and volume-weighted values for report sections. A caller registers categories and,
 * after each one, its purpose. It then calls resetSums, loads a Scatter3D row, which fixes the phi
 * and theta bin offsets, and feeds samples through setSample or addSample while the add and update
 * methods widen the summary values. complete divides by the record count, fills the index-0 slot
 * of each dimension with averages and totals the counts the same way, so it must run once per
 * reset. Until a matching scatter row is set, both offsets are 0. The one-line getters at the end
 * expose the same fields under the names the report sections use.
 */
package no.torteno.promus.lsss.engine.database.report;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.PurposePK;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.engine.database.tables.ScatterType;
import no.torteno.promus.lsss.engine.database.tables.hibernate.Scatter3D;
import no.torteno.promus.lsss.engine.database.tables.hibernate.ScatterData3D;

import org.jspecify.annotations.Nullable;

/**
 * Container for aggregated PELAGIC 3D scatter data.
 */
final class ReportData {

    private final Survey survey;
    /**
     * Fixed to the pelagic code; setScatter, setSample and addSample ignore rows and samples of
     * any other 3D scatter type.
     */
    private final short scatterType;

    // Phi range
    private int minPhiIndex;
    private int maxPhiIndex;
    /**
     * Stays -1 until updatePhiCount runs with a scatter row; after that it is round(90 / phiDelta)
     * + 1.
     */
    private int phiCount = -1;
    /**
     * Set to phiCount - 1 and subtracted from a phi index to get its bin.
     */
    private int phiOffset;
    private float phiDelta;

    // Theta range
    private int minThetaIndex;
    private int maxThetaIndex;
    private float unusedScale;
    /**
     * Set to round(thetaMin / thetaDelta) - 1 from the current scatter row and subtracted by
     * thetaToBin.
     */
    private int thetaOffset;

    // Range range
    private int minRangeIndex;
    private int maxRangeIndex;

    // Misc bookkeeping
    private int sampleCount;
    /**
     * Set only by setScatter, and only when the row's type matches scatterType; fillGaps returns
     * early and the volume methods give 0 while it is null.
     */
    private @Nullable Scatter3D scatter;
    private @Nullable Observation observation;
    private @Nullable Observation pendingObservation;

    // Aggregates
    private int duration;
    private float distanceInterval;
    private int pingCount;
    private float thetaMin;
    private float thetaMax;
    private float phiMin;
    private float phiMax;
    private float rangeMin;
    private float rangeMax;
    private float depthMin;
    private float depthMax;
    private float frequencyMin;
    private float frequencyMax;
    private float thresholdMin;
    private float thresholdMax;

    /**
     * Max 5 acoustic categories
     */
    static final int maxCatCount = 5;

    private static final int def = 1;

    /**
     * Max number of Phi bins (21) (Note:values in the range 0-20 would give
     * 21 bins).
     */
    static final int MAXPHIBINS = 21;
    /**
     * Max number of Theta bins.
     */
    static final int MAXTHETABINS = 26;
    /**
     * Max number of Range bins.
     */
    static final int MAXRANGEBINS = 2001;

    /**
     * Indexed [category][phi bin][theta bin][range index]; row catCount holds the total over the
     * registered categories, and index 0 of the phi, theta and range dimensions is the slot that
     * fillGaps fills with averages.
     */
    private final float[][][][] sums;
    /**
     * Same shape as sums, counting samples per cell; countOverBins adds per-dimension totals into
     * the index-0 slots.
     */
    private final int[][][][] counts;
    /**
     * Written at catCount - 1 by addPurpose, so each purpose belongs to the category added most
     * recently.
     */
    private final Purpose[] purposes;

    /**
     * Each dimension gets one extra slot: the total row for categories and index 0 for the others.
     * With 5 categories and 21, 26 and 2001 bins this is 6·22·27·2002 = 7,135,128 cells, about
     * 28.5 MB of floats for sums and as much again for counts.
     */
    ReportData(Survey survey, int categories, int phis, int thetas, int ranges) {
        this.survey = survey;
        this.scatterType = ScatterType.PELAGIC.getCode();
        this.sums = new float[categories + 1][phis + 1][thetas + 1][ranges + 1];
        this.purposes = new Purpose[categories];
        this.counts = new int[categories + 1][phis + 1][thetas + 1][ranges + 1];
    }

    /**
     * Find the purpose for the given acoustic category.
     *
     * @param acousticCategory key
     * @return Purpose value, or {@code -1} if not found
     */
    short purposeOf(int acousticCategory) {
        // Checks the first catCount purposes, matching on the acoustic category alone, without
        // nation or platform; the first match wins. Each slot below catCount is dereferenced, so
        // every category needs a purpose.
        for (int i = 0; i < catCount; ++i) {
            if (purposes[i].getCompId().getAcousticCategory() == acousticCategory) {
                return purposes[i].getPurpose();
            }
        }
        // Also returned when no category is registered, because the loop then never runs.
        return -1;
    }

    /**
     * Stores at catCount - 1, so it must follow addCategory; with no category yet the index is -1
     * and the store throws ArrayIndexOutOfBoundsException. A second call for the same category
     * replaces the first.
     */
    void addPurpose(Purpose purpose) {
        this.purposes[catCount - 1] = purpose;
    }

    void addPurpose(Survey survey, AcousticCategory acousticCategory) {
        Purpose purpose = new Purpose();
        // Takes nation, platform and survey from the survey's key and the category number from the
        // category's key.
        PurposePK cpk = new PurposePK(survey.getCompId().getNation(),
                survey.getCompId().getPlatform(), survey.getCompId().getSurvey(),
                acousticCategory.getCompId().getAcousticCategory());
        purpose.setCompId(cpk);
        purpose.setSurvey(survey);
        purpose.setAcousticCategory(acousticCategory);
        // A newly built purpose starts at 0 and goes into the same slot as in the other overload.
        purpose.setPurpose((short) 0);
        this.purposes[catCount - 1] = purpose;
    }

    private int catCount = 0;
    /**
     * Always five slots, matching maxCatCount, whatever category count the constructor received.
     */
    private AcousticCategory[] categories = new AcousticCategory[5];

    void addCategory(AcousticCategory cat) {
        // Categories after the fifth are dropped and catCount stays 5; duplicates are not checked.
        if (catCount < ReportData.maxCatCount) {
            categories[catCount] = cat;
            ++catCount;
        }
    }

    int getCategoryCount() {
        return catCount;
    }

    /**
     * Get the index of the matching category.
     *
     * @return category index, else -1
     */
    int indexOfCategory(int nation, int platform, int acousticCat) {
        // A category matches only when its number, nation and platform all agree, and the first of
        // any duplicates is returned. setSample and addSample use the result as the first index
        // into sums and counts.
        for (int j = 0; j < catCount; ++j) {
            if (categories[j].getCompId().getAcousticCategory() == acousticCat
                    && categories[j].getCompId().getNation() == nation
                    && categories[j].getCompId().getPlatform() == platform) {
                return j;
            }
        }
        return -1;
    }

    AcousticCategory categoryAt(int idx) {
        return categories[idx];
    }

    Survey getSurvey() {
        return survey;
    }

    void setObservation(Observation obs) {
        this.observation = obs;
    }

    Observation getObservation() {
        // Throws instead of returning null; getPosition behaves the same way because it calls this
        // method.
        if (observation == null) {
            throw new IllegalStateException("Observation is null");
        }
        return observation;
    }

    void setPendingObservation(Observation obs) {
        this.pendingObservation = obs;
    }

    @Nullable Observation getPendingObservation() {
        return pendingObservation;
    }

    void clearPendingObservation() {
        this.pendingObservation = null;
    }

    /**
     * Resets sampleCount to 1 even when the row's type is rejected; a rejected row leaves the
     * previous scatter and both offsets in place.
     */
    void setScatter(Scatter3D scat3d) {
        this.sampleCount = 1;
        if (scat3d.getCompId().getScatterType3D() == scatterType) {
            this.scatter = scat3d;
            // The offsets are refreshed here because phiToBin and thetaToBin apply them to every
            // later sample.
            updatePhiOffset(this.scatter);
            updateThetaOffset(this.scatter);
        }
    }

    /**
     * Starts a new record: the row's summary values replace the running aggregates, which later
     * rows widen through the add and update methods. The values are copied even when setScatter
     * rejected the row's type.
     */
    void loadScatterValues(Scatter3D scat3d) {
        setScatter(scat3d);
        this.duration = scat3d.getDuration();
        this.distanceInterval = scat3d.getDistanceInterval();
        this.pingCount = scat3d.getPingCount();
        this.thetaMin = scat3d.getThetaMin();
        this.thetaMax = scat3d.getThetaMax();
        this.phiMin = scat3d.getPhiMin();
        this.phiMax = scat3d.getPhiMax();
        this.rangeMin = scat3d.getRangeMin();
        this.rangeMax = scat3d.getRangeMax();
        // A negative minimum depth is clamped to 0, the same rule as in updateDepthMin.
        this.depthMin = Math.max(scat3d.getDepthMin(), 0);
        this.depthMax = scat3d.getDepthMax();
        this.frequencyMin = scat3d.getFrequencyMin();
        this.frequencyMax = scat3d.getFrequencyMax();
        this.thresholdMin = scat3d.getThresholdMin();
        this.thresholdMax = scat3d.getThresholdMax();
    }

    void addDuration(int val) {
        this.duration += val;
    }

    int getDuration() {
        return duration;
    }

    void addPingCount(int val) {
        this.pingCount += val;
    }

    void addDistanceInterval(float val) {
        this.distanceInterval += val;
    }

    float getDistanceInterval() {
        return distanceInterval;
    }

    void updateDepthMin(float val) {
        // Clamps the new value to at least 0 before taking the minimum: depthMin 5 with val -3
        // gives 0.
        this.depthMin = Math.min(this.depthMin, Math.max(val, 0));
    }

    float getDepthMin() {
        return depthMin;
    }

    void updateDepthMax(float val) {
        this.depthMax = Math.max(this.depthMax, val);
    }

    float getDepthMax() {
        return depthMax;
    }

    void updateFrequencyMin(float val) {
        // Clamped like depth: a negative frequency counts as 0.
        this.frequencyMin = Math.min(this.frequencyMin, Math.max(val, 0));
    }

    float getFrequencyMin() {
        return frequencyMin;
    }

    void updateFrequencyMax(float val) {
        this.frequencyMax = Math.max(this.frequencyMax, val);
    }

    float getFrequencyMax() {
        return frequencyMax;
    }

    void updateThresholdMin(float val) {
        // No clamping here, so a negative threshold can become the minimum.
        this.thresholdMin = Math.min(this.thresholdMin, val);
    }

    float getThresholdMin() {
        return thresholdMin;
    }

    void updateThresholdMax(float val) {
        this.thresholdMax = Math.max(this.thresholdMax, val);
    }

    float getThresholdMax() {
        return thresholdMax;
    }

    void updateRangeMin(float val) {
        // A value of 0 or below never lowers the minimum range.
        if (val > 0) {
            this.rangeMin = Math.min(this.rangeMin, val);
        }
    }

    float getRangeMin() {
        return rangeMin;
    }

    void updateRangeMax(float val) {
        this.rangeMax = Math.max(this.rangeMax, val);
    }

    float getRangeMax() {
        return rangeMax;
    }

    void updateThetaMin(float val) {
        // Only positive values can lower the minimum; phiMin follows the same rule.
        if (val > 0) {
            this.thetaMin = Math.min(this.thetaMin, Math.max(val, 0));
        }
    }

    float getThetaMin() {
        return thetaMin;
    }

    void updateThetaMax(float val) {
        this.thetaMax = Math.max(this.thetaMax, val);
    }

    float getThetaMax() {
        return thetaMax;
    }

    void updatePhiMin(float val) {
        if (val > 0) {
            this.phiMin = Math.min(this.phiMin, Math.max(val, 0));
        }
    }

    float getPhiMin() {
        return phiMin;
    }

    void updatePhiMax(float val) {
        this.phiMax = Math.max(this.phiMax, val);
    }

    float getPhiMax() {
        return phiMax;
    }

    /**
     * Throws rather than returning null; getSettings, getLine, getRecord and getGrid all go
     * through here.
     */
    Scatter3D getScatter() {
        if (scatter == null) {
            throw new IllegalStateException("Scatter3D is null");
        }
        return scatter;
    }

    void incrementSampleCount() {
        // Counts the records merged into the current accumulation; averageSums divides every sum
        // by this number.
        this.sampleCount++;
    }

    int getSampleCount() {
        return sampleCount;
    }

    /**
     * Set the range of phi indices.
     *
     * @param minIdx start index
     * @param maxIdx end index
     */
    private void setPhiIndexRange(int minIdx, int maxIdx) {
        // The update is all-or-nothing: if the span would exceed MAXPHIBINS, neither bound moves.
        // With bounds 3..20, index 30 gives a span of 28 > 21 and is not recorded. A minimum of 0
        // is never stored, so after resetSums the minimum stays Integer.MAX_VALUE until a positive
        // index arrives.
        if (maxIdx - minIdx + 1 <= MAXPHIBINS) {
            if (minIdx > 0) {
                this.minPhiIndex = minIdx;
            }
            this.maxPhiIndex = maxIdx;
        }
    }

    /**
     * Get the start index for phi
     *
     * @return the minPhiIdx
     */
    int getMinPhiIndex() {
        return minPhiIndex;
    }

    /**
     * Get the end index for phi
     *
     * @return the maxPhiIdx
     */
    int getMaxPhiIndex() {
        // Calls updatePhiCount, which refreshes phiDelta and phiCount, and prints a warning when
        // the indices beyond phiCount span more than 45.001 degrees. Example: phiDelta 4.5 gives
        // phiCount 21, and maxPhiIndex 32 gives (32 - 21)·4.5 = 49.5, so the warning prints. The
        // index is returned unchanged either way.
        final double TEST_MAX_PHI_planned = 135;
        final double TEST_MIN_PHI_planned = 45;
        final double TEST_DELTA_PHI = 0.001;
        if ((this.maxPhiIndex - updatePhiCount()) * phiDelta > (TEST_MAX_PHI_planned - TEST_MIN_PHI_planned) / 2 + TEST_DELTA_PHI) {
            System.out.println(" ##### ERROR: max phi-index gives phi>135[deg] (which is impossible) ##### ");
        }
        return maxPhiIndex;
    }

    /*
     * Reads the phi delta and computes the number of phi bins covering 90 degrees.
     */
    int updatePhiCount() {
        // Without a scatter row the result is -1, and phiDelta and phiCount keep their previous
        // values.
        if (scatter == null) {
            return -1;
        }
        this.phiDelta = scatter.getPhiDelta();
        // The number of phi steps in 90 degrees, plus one: phiDelta 4.5 gives round(20) + 1 = 21.
        this.phiCount = (int) Math.round(90.0
                / phiDelta) + 1;
        final double FINEST_PHI = 2.3684210526315788;
        // Only prints a note when phiDelta is coarser than this constant; the count is computed
        // the same way either way.
        if (phiDelta > FINEST_PHI + 0.00001f) {
            System.out.println("Not finest deltaPhi");
        }
        // Reached for example with phiDelta -4.5, where round(-20) + 1 = -19; maxPhiIndex then
        // gets the same value as phiCount.
        if (phiCount <= 0) {
            this.maxPhiIndex = (int) Math.round(90.0 / phiDelta) + 1;
        }
        return phiCount;
    }

    /**
     * Set the phi index offset.
     *
     * @param scatter Scatter3D data container
     */
    private void updatePhiOffset(Scatter3D scatter) {
        // Equals round(90 / phiDelta): with phiDelta 4.5 the offset is 20.
        this.phiOffset = updatePhiCount() - 1;
    }

    /**
     * Get the modified phi value.
     *
     * @param phi phi value
     * @return modified phi value
     */
    int phiToBin(int phi) {
        // Subtracts phiOffset and clamps at 0. With offset 20, index 25 gives bin 5, index 20
        // gives 0, and index 12 also gives 0.
        return Math.max(phi - this.phiOffset, 0);
    }

    /**
     * Get the original phi value.
     *
     * @param chPhi modified phi value
     * @return original phi value
     */
    int binToPhi(int chPhi) {
        // Inverse of phiToBin for bins of 1 or more (bin 5 gives 25 with offset 20); bin 0 gives 0
        // because phiToBin merges every index up to the offset into it.
        if (chPhi == 0) {
            return 0;
        }
        return chPhi + this.phiOffset;
    }

    /**
     * Set the range of theta indices.
     *
     * @param minIdx start index
     * @param maxIdx end index
     */
    private void setThetaIndexRange(int minIdx, int maxIdx) {
        // Same all-or-nothing rule as setPhiIndexRange, with MAXTHETABINS (26) as the span limit.
        if (maxIdx - minIdx + 1 <= MAXTHETABINS) {
            if (minIdx > 0) {
                this.minThetaIndex = minIdx;
            }
            this.maxThetaIndex = maxIdx;
        }
    }

    /**
     * Get the start index for theta
     *
     * @return the minThetaIdx
     */
    int getMinThetaIndex() {
        return minThetaIndex;
    }

    /**
     * Get the end index for theta
     *
     * @return the maxThetaIdx
     */
    int getMaxThetaIndex() {
        return maxThetaIndex;
    }

    /**
     * Set the theta index offset.
     *
     * @param scatter Scatter3D data container
     */
    private void updateThetaOffset(Scatter3D scatter) {
        double tmpMin = scatter.getThetaMin();
        double tmpDelta = scatter.getThetaDelta();
        // Example: thetaMin 10 and thetaDelta 2 give round(5) - 1 = 4, so theta index 5 falls in
        // bin 1. The float casts make Math.round return an int.
        this.thetaOffset = Math.round(((float) tmpMin) / ((float) tmpDelta)) - 1;
    }

    /**
     * Get the modified theta value.
     *
     * @param theta theta value
     * @return modified theta value
     */
    int thetaToBin(int theta) {
        // Clamps at 0 like phiToBin: with offset 4, indices 3 and 4 both go to bin 0.
        return Math.max(theta - this.thetaOffset, 0);
    }

    /**
     * Get the original theta value.
     *
     * @param chTheta modified theta value
     * @return original theta value
     */
    private int binToTheta(int chTheta) {
        // Bin 0 gives 0; fillGaps uses this to give cellVolume actual theta indices.
        if (chTheta == 0) {
            return 0;
        }
        return chTheta + this.thetaOffset;
    }

    /**
     * Set the range of range indices.
     *
     * @param minIdx start index
     * @param maxIdx end index
     */
    private void setRangeIndexRange(int minIdx, int maxIdx) {
        // Span limit MAXRANGEBINS (2001); range indices are not shifted and serve directly as
        // bins.
        if (maxIdx - minIdx + 1 <= MAXRANGEBINS) {
            if (minIdx > 0) {
                this.minRangeIndex = minIdx;
            }
            this.maxRangeIndex = maxIdx;
        }
    }

    /**
     * Get the start index for range
     *
     * @return the minRangeIdx
     */
    int getMinRangeIndex() {
        return minRangeIndex;
    }

    /**
     * Get the end index for range
     *
     * @return the maxRangeIdx
     */
    int getMaxRangeIndex() {
        return maxRangeIndex;
    }

    /**
     * Returns the stored array itself, so writes through it change the sums.
     */
    float[][][][] getSums() {
        return this.sums;
    }

    int[][][][] getCounts() {
        return this.counts;
    }

    float getSum(int i, int phiIndex, int thetaIndex, int rangeIndex) {
        // Index-0 slots of phi, theta and range hold averages only after complete; i = catCount
        // reads the total row.
        return this.sums[i][phiIndex][thetaIndex][rangeIndex];
    }

    /**
     * Adds one sample's sv to its category's cell and to the total row at catCount, and counts it
     * in both. A sample with category 0, another scatter type or an unregistered category is
     * dropped before any state changes. addSample does the same; only the letter in the diagnostic
     * differs.
     */
    void setSample(ScatterData3D sample) {
        final short nation = sample.getCompId().getNation();
        final short platform = sample.getCompId().getPlatform();
        final int acousticCategory = sample.getCompId().getAcousticCategory();
        if (acousticCategory == 0) {
            return;
        }
        if (sample.getCompId().getScatterType3D() == scatterType) {
            int i = indexOfCategory(nation, platform, acousticCategory);
            if (i < 0) {
                return;
            }
            final int phiIndex = sample.getCompId().getPhiIndex();
            final int thetaIndex = sample.getCompId().getThetaIndex();
            final int rangeIndex = sample.getCompId().getRangeIndex();
            // The index bounds are widened before the bin checks below, so a sample dropped by
            // those checks still extends them.
            setPhiIndexRange(
                    Math.min(this.minPhiIndex, phiIndex),
                    Math.max(this.maxPhiIndex, phiIndex));
            setThetaIndexRange(
                    Math.min(this.minThetaIndex, thetaIndex),
                    Math.max(this.maxThetaIndex, thetaIndex));
            setRangeIndexRange(
                    Math.min(this.minRangeIndex, rangeIndex),
                    Math.max(this.maxRangeIndex, rangeIndex));
            // Phi and theta are shifted by the current row's offsets; range indices are used as
            // they are.
            int chPhi = phiToBin(phiIndex);
            int chTheta = thetaToBin(thetaIndex);
            int chR = rangeIndex;
            // Only chR can be negative here, because both bin conversions clamp at 0.
            if (chPhi < 0 || chTheta < 0 || chR < 0) {
                return;
            }
            // The test is strict, so a bin equal to a MAX constant still passes; with the arrays
            // sized to those maxima, that bin is the last slot.
            if (chPhi > ReportData.MAXPHIBINS || chTheta > ReportData.MAXTHETABINS || chR > ReportData.MAXRANGEBINS) {
                System.out.print("Should never happen (A)!  i=" + i);
                System.out.print("   phiIndex=" + phiIndex + "  chPhi=" + chPhi + " (MAX=" + ReportData.MAXPHIBINS + ")");
                System.out.print("   thetaIndex=" + thetaIndex + "  chTheta=" + chTheta + " (MAX=" + ReportData.MAXTHETABINS + ")");
                System.out.println("   chR=" + rangeIndex + "  chR=" + chR + " (MAX=" + ReportData.MAXRANGEBINS + ")");
                return;
            }
            sums[i][chPhi][chTheta][chR] += sample.getSv();
            // The total row adds up every category's sv in each cell.
            sums[catCount][chPhi][chTheta][chR] += sample.getSv();
            counts[i][chPhi][chTheta][chR]++;
            counts[catCount][chPhi][chTheta][chR]++;
        }
    }

    /**
     * Same checks and steps as setSample; both accumulate with +=, and neither overwrites a cell.
     */
    void addSample(ScatterData3D sample) {
        final short nation = sample.getCompId().getNation();
        final short platform = sample.getCompId().getPlatform();
        final int acousticCategory = sample.getCompId().getAcousticCategory();
        if (acousticCategory == 0) {
            return;
        }
        if (sample.getCompId().getScatterType3D() == scatterType) {
            int i = indexOfCategory(nation, platform, acousticCategory);
            if (i < 0) {
                return;
            }
            final int phiIndex = sample.getCompId().getPhiIndex();
            final int thetaIndex = sample.getCompId().getThetaIndex();
            final int rangeIndex = sample.getCompId().getRangeIndex();
            setPhiIndexRange(
                    Math.min(this.minPhiIndex, phiIndex),
                    Math.max(this.maxPhiIndex, phiIndex));
            setThetaIndexRange(
                    Math.min(this.minThetaIndex, thetaIndex),
                    Math.max(this.maxThetaIndex, thetaIndex));
            setRangeIndexRange(
                    Math.min(this.minRangeIndex, rangeIndex),
                    Math.max(this.maxRangeIndex, rangeIndex));
            int chPhi = phiToBin(phiIndex);
            int chTheta = thetaToBin(thetaIndex);
            int chR = rangeIndex;
            if (chPhi < 0 || chTheta < 0 || chR < 0) {
                return;
            }
            if (chPhi > ReportData.MAXPHIBINS || chTheta > ReportData.MAXTHETABINS || chR > ReportData.MAXRANGEBINS) {
                System.out.print("Should never happen (B)!  i=" + i);
                System.out.print("   phiIndex=" + phiIndex + "  chPhi=" + chPhi + " (MAX=" + ReportData.MAXPHIBINS + ")");
                System.out.print("   thetaIndex=" + thetaIndex + "  chTheta=" + chTheta + " (MAX=" + ReportData.MAXTHETABINS + ")");
                System.out.println("   chR=" + rangeIndex + "  chR=" + chR + " (MAX=" + ReportData.MAXRANGEBINS + ")");
                return;
            }
            sums[i][chPhi][chTheta][chR] += sample.getSv();
            sums[catCount][chPhi][chTheta][chR] += sample.getSv();
            counts[i][chPhi][chTheta][chR]++;
            counts[catCount][chPhi][chTheta][chR]++;
        }
    }

    /**
     * Reset all accumulated values to zero.
     */
    void resetSums() {
        // Empties the index ranges with an inverted pair (min Integer.MAX_VALUE, max 0), so
        // through Math.min and Math.max the first sample's indices become both bounds. Categories,
        // the scatter row, sampleCount and the aggregates are left unchanged.
        this.maxPhiIndex = 0;
        this.minPhiIndex = Integer.MAX_VALUE;
        this.maxThetaIndex = 0;
        this.minThetaIndex = Integer.MAX_VALUE;
        this.maxRangeIndex = 0;
        this.minRangeIndex = Integer.MAX_VALUE;
        // Covers the full allocated size, including the total row and all index-0 slots; counts
        // has the same shape, so one loop clears both.
        for (int i = 0; i < sums.length; ++i) {
            for (int chPhi = 0; chPhi < sums[0].length; ++chPhi) {
                for (int chTheta = 0; chTheta < sums[0][0].length; ++chTheta) {
                    for (int chR = 0; chR < sums[0][0][0].length; ++chR) {
                        sums[i][chPhi][chTheta][chR] = 0.0f;
                        counts[i][chPhi][chTheta][chR] = 0;
                    }
                }
            }
        }
    }

    /**
     * Divides every cell, including the total row and the index-0 slots, by sampleCount: over 3
     * records a summed sv of 0.6 becomes 0.2. sampleCount is 0 only before any setScatter, and the
     * float division then gives Infinity or NaN. Counts are not touched.
     */
    void averageSums() {
        for (int i = 0; i < this.sums.length; ++i) {
            for (int chPhi = 0; chPhi < this.sums[0].length; ++chPhi) {
                for (int chTheta = 0; chTheta < this.sums[0][0].length; ++chTheta) {
                    for (int chR = 0; chR < this.sums[0][0][0].length; ++chR) {
                        this.sums[i][chPhi][chTheta][chR] /= this.sampleCount;
                    }
                }
            }
        }
    }

    /**
     * Completes the accumulated records: their averages, with the averages over each dimension at index 0, and the
     * counts of the samples behind them.
     */
    void complete() {
        // Order matters: fillGaps averages the per-record values that averageSums produces. A
        // second call would divide again and, through the += in countOverBins, add the counts
        // again.
        averageSums();
        fillGaps();
        countOverBins();
    }

    /**
     * Counts the samples of each phi bin, theta bin and range index at index 0 of the dimensions they are counted
     * over: at theta bin 0 over all theta bins (report 10), at phi bin 0 over all phi bins (report 11), and at range
     * index 0 over all range indices (reports 10, 11 and 22).
     */
    private void countOverBins() {
        // Reads only cells whose three indices are all at least 1 and writes only slots with an
        // index 0, so no added count is read back. Example: a count of 4 at (2,3,7) adds 4 to
        // (2,0,7), (2,0,0), (0,3,7), (0,3,0) and (2,3,0); the slots (0,0,r) and (0,0,0) receive
        // nothing.
        for (int[][][] phiBins : counts) {
            for (int chPhi = 1; chPhi < phiBins.length; ++chPhi) {
                for (int chTheta = 1; chTheta < phiBins[chPhi].length; ++chTheta) {
                    for (int chR = 1; chR < phiBins[chPhi][chTheta].length; ++chR) {
                        int count = phiBins[chPhi][chTheta][chR];
                        phiBins[chPhi][0][chR] += count;
                        phiBins[chPhi][0][0] += count;
                        phiBins[0][chTheta][chR] += count;
                        phiBins[0][chTheta][0] += count;
                        phiBins[chPhi][chTheta][0] += count;
                    }
                }
            }
        }
    }

    double effectiveVolume() {
        // Each of the three terms returns 0 without a scatter row, so the result is then 0;
        // getVerticalAreaStored returns this value.
        return cylinderVolume() - surfaceVolume() - bottomVolume();
    }

    /**
     * Fill gaps.
     *
     */
    void fillGaps() {

        // Averages are built first over theta, then over phi, and finally
        // (volume weighted) over range; index 0 in a dimension holds the
        // averaged values.
        if (scatter == null) {
            // Without a scatter row there are no loop limits, so nothing is averaged.
            return;
        }
        //Set loop limits
        int minR = (int) Math.ceil(scatter.getRangeMin() / scatter.getRangeDelta());
        // The limits are the row's bounds in steps, rounded up: rangeMin 10 and rangeMax 150 with
        // rangeDelta 0.5 give range indices 20 to 300.
        int maxR = (int) Math.ceil(scatter.getRangeMax() / scatter.getRangeDelta());
        int minTheta = (int) Math.ceil(scatter.getThetaMin() / scatter.getThetaDelta());
        int maxTheta = (int) Math.ceil(scatter.getThetaMax() / scatter.getThetaDelta());
        int minPhi = (int) Math.ceil(scatter.getPhiMin() / scatter.getPhiDelta());
        int maxPhi = (int) Math.ceil(scatter.getPhiMax() / scatter.getPhiDelta());
        // Theta and phi limits become bins through the offsets: thetaMin 10, thetaMax 60 and
        // thetaDelta 2 give indices 5 and 30, which are bins 1 and 26 with offset 4.
        int chMinTheta = thetaToBin(minTheta);
        int chMaxTheta = thetaToBin(maxTheta);
        int chMinPhi = phiToBin(minPhi);
        int chMaxPhi = phiToBin(maxPhi);

        //PHI averging over, THETA
        for (int i = 0; i <= catCount; ++i) {
            // Pass 1: for each category and range index, the theta-0 slot of each phi bin becomes
            // the plain mean over that bin's theta bins, replacing what samples put there. An
            // empty theta span leaves cellcount at 0, and the division then gives NaN.
            for (int chR = minR; chR <= maxR; ++chR) {
                for (int chPhi = chMinPhi; chPhi <= chMaxPhi; ++chPhi) {
                    double cellavg = this.sums[i][chPhi][0][chR];
                    int cellcount = 0;
                    this.sums[i][chPhi][0][chR] = 0;
                    for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                        this.sums[i][chPhi][0][chR] += this.sums[i][chPhi][chTheta][chR];
                        ++cellcount;
                    }
                    this.sums[i][chPhi][0][chR] /= cellcount;
                }
            }
        }
        //THETA averging over, PHI

        for (int i = 0; i <= catCount; ++i) {
            // Pass 2: per range index, the phi-0 slot of each theta bin becomes the mean over the
            // phi bins.
            for (int chR = minR; chR <= maxR; ++chR) {
                for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                    double cellavg = this.sums[i][0][chTheta][chR];
                    int cellcount = 0;
                    this.sums[i][0][chTheta][chR] = 0;
                    for (int chPhi = chMinPhi; chPhi <= chMaxPhi; ++chPhi) {
                        this.sums[i][0][chTheta][chR] += this.sums[i][chPhi][chTheta][chR];
                        ++cellcount;
                    }
                    this.sums[i][0][chTheta][chR] /= cellcount;
                }
            }
        }

        //PHI=0 THETA=0 averaging over THETA
        for (int i = 0; i <= catCount; ++i) {
            // Pass 3 depends on pass 2: the (0,0) slot of each range index is the mean over theta
            // of the phi means just computed.
            for (int chR = minR; chR <= maxR; ++chR) {
                double cellsum = this.sums[i][0][0][chR];

                int cellavg = 0;
                this.sums[i][0][0][chR] = 0;
                for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                    this.sums[i][0][0][chR] += this.sums[i][0][chTheta][chR];
                    ++cellavg;
                }
                this.sums[i][0][0][chR] /= cellavg;
            }
        }
        //RANGE averaging over, THETA
        for (int i = 0; i <= catCount; ++i) {
            // Pass 4 sets the range-0 slot of every phi and theta bin to a volume-weighted mean, Σ
            // sv·V / Σ V over the range indices, with V from cellVolume. cellVolume expects actual
            // indices, so the bins are converted back with binToPhi and binToTheta.
            double totalVolume = 0;
            for (int chPhi = chMinPhi; chPhi <= chMaxPhi; ++chPhi) {
                for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                    float volSum = this.sums[i][chPhi][chTheta][0];
                    double cellDepth = 0;
                    this.sums[i][chPhi][chTheta][0] = 0;
                    for (int chR = minR; chR <= maxR; ++chR) {
                        double volWeight = cellVolume(chR, binToPhi(chPhi), binToTheta(chTheta));
                        cellDepth += volWeight;
                        this.sums[i][chPhi][chTheta][0] += this.sums[i][chPhi][chTheta][chR] * (float) volWeight;
                    }
                    // When the weights add up to 0 or less, as for a column wholly outside the
                    // depth limits, the slot keeps the value it had before this pass.
                    this.sums[i][chPhi][chTheta][0] = (cellDepth <= 0 ? volSum : (float) (this.sums[i][chPhi][chTheta][0] / cellDepth));
                    totalVolume += cellDepth;
                }
            }
        }
        //RANGE, 1D-column PHI averging over THETA
        for (int i = 0; i <= catCount; ++i) {
            // Pass 5: the (theta 0, range 0) slot of each phi bin becomes the mean over theta of
            // the pass-4 values.
            for (int chPhi = chMinPhi; chPhi <= chMaxPhi; ++chPhi) {
                double cellsum = 0;
                cellsum = this.sums[i][chPhi][0][0];
                int cellavg = 0;
                this.sums[i][chPhi][0][0] = 0;
                for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                    this.sums[i][chPhi][0][0] += this.sums[i][chPhi][chTheta][0];
                    ++cellavg;
                }
                this.sums[i][chPhi][0][0] /= cellavg;
            }
        }
        //RANGE, 1D-row THETA averging over PHI
        for (int i = 0; i <= catCount; ++i) {
            // Pass 6: the same mean taken over phi, giving the (phi 0, range 0) slot of each theta
            // bin.
            for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                double cellsum = this.sums[i][0][chTheta][0];
                int cellavg = 0;
                this.sums[i][0][chTheta][0] = 0;
                for (int chPhi = chMinPhi; chPhi <= chMaxPhi; ++chPhi) {
                    this.sums[i][0][chTheta][0] += this.sums[i][chPhi][chTheta][0];
                    ++cellavg;
                }
                this.sums[i][0][chTheta][0] /= cellavg;
            }
        }
        //RANGE (INT), PHI=0 THETA=0
        for (int i = 0; i <= catCount; ++i) {
            // Pass 7: (0,0,0) becomes the mean over theta of pass 6, that is, a mean over theta of
            // means over phi of volume-weighted range means.
            double cellsum = this.sums[i][0][0][0];
            this.sums[i][0][0][0] = 0;
            int cellavg = 0;
            for (int chTheta = chMinTheta; chTheta <= chMaxTheta; ++chTheta) {
                this.sums[i][0][0][0] += this.sums[i][0][chTheta][0];
                ++cellavg;
            }
            this.sums[i][0][0][0] /= cellavg;
        }
    }

    private static double phiToRadians(double phi) {
        // phi - 90 degrees in radians: 135 gives about 0.785 and 90 gives 0.
        return Math.toRadians(phi - 90);
    }

    /**
     * Takes actual phi and theta indices, not bins. Phi index n covers (n - 1)·phiDelta to
     * n·phiDelta, clipped to the row's phiMin and phiMax; range and theta work alike. Volume =
     * fraction · Δr · (r̄·Δφ) · (r̄·Δθ), with angles in radians and r̄ the mid range. Example:
     * range 10 to 11, phiDelta 4.5, thetaDelta 2, fraction 1 give 1 · (10.5·0.0785) ·
     * (10.5·0.0349) ≈ 0.302.
     */
    double cellVolume(int chR, int chPhi, int chTheta) {
        if (scatter == null) {
            return 0;
        }
        double volume = 0, cellDepth = 1;
        double phi = Math.max((chPhi - 1) * scatter.getPhiDelta(), scatter.getPhiMin());
        double nextPhi = Math.min(phi + scatter.getPhiDelta(), scatter.getPhiMax());
        double range = Math.max((chR - 1) * scatter.getRangeDelta(), scatter.getRangeMin());
        double nextRange = Math.min(range + scatter.getRangeDelta(), scatter.getRangeMax());
        // Depth at the near and far edge is range × (phi - 90°) in radians plus the row's stored
        // transducer depth; the 7.5 m substitute from transducerDepth is not applied here.
        double startDepth = range * phiToRadians(phi) + scatter.getTransducerDepth();
        double endDepth = nextRange * phiToRadians(nextPhi) + scatter.getTransducerDepth();
        // A cell wholly outside the depth limits gives 0, one wholly inside keeps fraction 1, and
        // a partly covered cell gets the fraction computed below.
        if (endDepth <= scatter.getDepthMin() || startDepth >= scatter.getDepthMax()) {
            // Cell lies entirely outside the depth interval
            return volume;
        } else if (startDepth >= scatter.getDepthMin() && endDepth <= scatter.getDepthMax()) {
        } else {
            // Along the cell's mid phi, (chPhi - 0.5)·phiDelta, crossing depthMin keeps the share
            // of the range span whose depth exceeds depthMin, and crossing depthMax keeps the
            // share below depthMax. If both are crossed, the depthMax share is kept; if neither
            // is, the fraction stays 1.
            double surfaceCrossPhi = (chPhi - 0.5) * scatter.getPhiDelta();
            double surfaceCrossStartDepth = range * phiToRadians(surfaceCrossPhi) + scatter.getTransducerDepth();
            double surfaceCrossEndDepth = nextRange * phiToRadians(surfaceCrossPhi) + scatter.getTransducerDepth();
            if ((surfaceCrossStartDepth < scatter.getDepthMin()) && (surfaceCrossEndDepth > scatter.getDepthMin())) {
                cellDepth = (surfaceCrossEndDepth - scatter.getDepthMin()) / (surfaceCrossEndDepth - surfaceCrossStartDepth);
            }
            if ((surfaceCrossStartDepth < scatter.getDepthMax()) && (surfaceCrossEndDepth > scatter.getDepthMax())) {
                cellDepth = (scatter.getDepthMax() - surfaceCrossStartDepth) / (surfaceCrossEndDepth - surfaceCrossStartDepth);
            }
        }
        double meanRange = (range + nextRange) / 2.0;
        double rangeDeltaInCell = Math.max(0.0, (nextRange - range));
        double phiDeltaInCell = Math.max(0.0, (nextPhi - phi));
        // The lower theta edge is one less than (chTheta - 1)·thetaDelta before it is clamped at
        // thetaMin.
        double theta = Math.max((chTheta - 1) * scatter.getThetaDelta() - 1.0f, scatter.getThetaMin());
        double nextTheta = Math.min(theta + scatter.getThetaDelta(), scatter.getThetaMax());
        double thetaDeltaInCell = Math.max(0.0, (nextTheta - theta));
        // The fraction is used as an absolute value, capped at 1.
        double cellDepthAbs = Math.min(1, Math.abs(cellDepth));
        // A cell smaller than 1e-8 is printed with its factors; its volume is still returned.
        if (cellDepthAbs * rangeDeltaInCell * (meanRange
                * Math.toRadians(phiDeltaInCell)) * (meanRange * Math.toRadians(thetaDeltaInCell)) < 0.00000001) {
            System.out.println("fraction=" + cellDepthAbs + " meanR=" + meanRange + " phiDelta=" + phiDeltaInCell
                    + " phiDelta(Radian)=" + Math.toRadians(phiDeltaInCell) + " thetaDelta=" + thetaDeltaInCell + " thetaDelta(Radian)="
                    + Math.toRadians(thetaDeltaInCell));
            System.out.println(" rangeDelta=" + rangeDeltaInCell + " phiR=" + meanRange * Math.toRadians(phiDeltaInCell)
                    + " thetaR=" + meanRange * Math.toRadians(thetaDeltaInCell) + " Cell volume: "
                    + cellDepthAbs * rangeDeltaInCell * (Math.toRadians(phiDeltaInCell)
                            * meanRange) * (Math.toRadians(thetaDeltaInCell) * meanRange) + "\n");
        }

        volume = cellDepthAbs * rangeDeltaInCell * (meanRange
                * Math.toRadians(phiDeltaInCell)) * (meanRange * Math.toRadians(thetaDeltaInCell));
        return volume;
    }

    private double cylinderVolume() {
        if (this.scatter == null) {
            return 0;
        }
        // π·rangeMax²·span/360 with the phi span in degrees, the area of a circle sector: rangeMax
        // 100 and a 45-degree span give about 3927.
        double phiSpan = scatter.getPhiMax() - scatter.getPhiMin();
        return (Math.PI * this.scatter.getRangeMax() * this.scatter.getRangeMax() * phiSpan / 360.0);
    }

    private double surfaceVolume() {
        if (this.scatter == null) {
            return 0;
        }
        // Uses the outer range and depthMax as the cap's radius and depth.
        return capVolume(this.scatter.getRangeMax(), this.scatter.getDepthMax());
    }

    /**
     * With d the depth below the transducer (surfaceDepth minus transducerDepth), returns the part
     * of the radius-scope sector between asin(d / scope) and phiMax - 90° that lies beyond depth
     * d: the sector area minus the triangle under the depth line. Example with transducer depth
     * 7.5, scope 100, phiMax 135 and surfaceDepth 57.5: d = 50, sector 1309.0, triangle 50·(86.60
     * - 50)/2 ≈ 915.1, result ≈ 393.9.
     */
    private double capVolume(double scope, double surfaceDepth) {
        if (this.scatter == null) {
            return 0;
        }
        double phiOffset = transducerDepth(), volume = 0;
        double maxPhiRad = Math.toRadians((double) this.scatter.getPhiMax() - 90.0);
        double maxPhiRange = scope * maxPhiRad;
        double normSurfaceDepth = surfaceDepth - phiOffset;
        // Compares the unshifted surfaceDepth with scope·(phiMax - 90°) in radians, 78.54 in the
        // example; otherwise the result is 0.
        if (surfaceDepth < maxPhiRange) {
            double radiusRad = Math.asin(normSurfaceDepth / scope);
            double circularPart = scope * scope * (maxPhiRad - radiusRad) / 2;
            double straightPart = normSurfaceDepth * (normSurfaceDepth
                    * Math.tan(Math.PI / 2 - radiusRad) - (normSurfaceDepth * Math.tan(Math.PI / 2 - maxPhiRad))) / 2;
            volume = circularPart - straightPart;
        }
        return volume;
    }

    private double bottomVolume() {
        if (this.scatter == null) {
            return 0;
        }
        double phiOffset = transducerDepth(), volume = 0;
        double normDepthMin = scatter.getDepthMin() - phiOffset;
        double maxPhiRad = Math.toRadians((double) this.scatter.getPhiMax() - 90.0);
        double minPhiRad = Math.toRadians((double) this.scatter.getPhiMin() - 90.0);
        // The empty branch leaves the volume at 0 when depthMin lies above the transducer and the
        // range starts at 0.
        if ((scatter.getDepthMin() < phiOffset) && scatter.getRangeMin() == 0) {
        } else {
            // With a = phiMin - 90° and b = phiMax - 90° in radians and d = depthMin below the
            // transducer: when rangeMin·sin a ≥ d, the whole inner sector rangeMin²·(b - a)/2 is
            // counted.
            if (scatter.getRangeMin() * Math.sin(minPhiRad) >= normDepthMin) {
                volume += scatter.getRangeMin() * scatter.getRangeMin() * (maxPhiRad - minPhiRad) / 2;
            } else if (scatter.getRangeMin() * Math.sin(maxPhiRad) <= normDepthMin) {
                // Reached when rangeMin·sin b ≤ d. If rangeMax·sin a ≤ d as well, a
                // radius-rangeMax sector from a to asin(d / rangeMax) is added to the cap at
                // rangeMax; otherwise only that cap is counted.
                if (scatter.getRangeMax() * Math.sin(minPhiRad) <= normDepthMin) {
                    volume += (scatter.getRangeMax() * scatter.getRangeMax() * (Math.asin(normDepthMin / scatter.getRangeMax()) - minPhiRad) / 2)
                            + capVolume(scatter.getRangeMax(), scatter.getDepthMin());
                } else {
                    volume += capVolume(scatter.getRangeMax(), scatter.getDepthMin());
                }
            } else if (scatter.getRangeMin() * Math.sin(maxPhiRad) >= normDepthMin && scatter.getRangeMin() * Math.sin(minPhiRad) <= normDepthMin) {
                // Reached when d lies between rangeMin·sin a and rangeMin·sin b; the caps in this
                // branch are taken at rangeMin.
                if (scatter.getRangeMax() * Math.sin(minPhiRad) <= normDepthMin) {
                    volume += (scatter.getRangeMax() * scatter.getRangeMax() * (Math.asin(normDepthMin / scatter.getRangeMax()) - minPhiRad) / 2
                            + (normDepthMin) * (scatter.getRangeMax() - normDepthMin / Math.tan(maxPhiRad)) / 2)
                            + capVolume(scatter.getRangeMin(), scatter.getDepthMin());
                } else {
                    // A triangle d·(d / sin a)/2 plus the cap at rangeMin.
                    volume += normDepthMin * (normDepthMin / Math.sin(minPhiRad)) / 2 + capVolume(scatter.getRangeMin(), scatter.getDepthMin());
                }
            } else {
                // Reached only when none of the comparisons above hold, for example when a value
                // is NaN.
                System.out.println(" This point should never be reached");
            }
        }
        return volume;
    }

    private double transducerDepth() {
        if (this.scatter == null) {
            return 0;
        }
        // capVolume and bottomVolume call this method on each use, so the message below prints
        // every time the stored depth is 0.
        double phiOffset = this.scatter.getTransducerDepth();
        if (this.scatter.getTransducerDepth() == 0) { // A transducer depth of 0 is replaced by 7.5 m
            phiOffset = 7.5;
            System.out.print("MS70 transducer depth = " + this.scatter.getTransducerDepth()
                    + " (m) according to data files. Since that cannot be ");
            System.out.println("correct, the depth is corrected to  " + phiOffset + " (m)!");
        }

        return phiOffset;
    }

    // The names that the report sections use for the values above

    /** The sums of sv by category, phi bin, theta bin and range index. */
    float[][][][] getValues() {
        // The same array as getSums and getSv.
        return sums;
    }

    float[][][][] getSv() {
        return sums;
    }

    /**
     * Indexed by category (catCount for the total row), phi bin, theta bin and range index, as in
     * getSum.
     */
    float getSv(int category, int phiBin, int thetaBin, int rangeIndex) {
        return getSum(category, phiBin, thetaBin, rangeIndex);
    }

    /**
     * The same array as getCounts.
     */
    int[][][][] getCount() {
        return counts;
    }

    /** The Scatter3D row of the current record. */
    Scatter3D getSettings() {
        // Like getLine, getRecord and getGrid, throws IllegalStateException while no scatter row
        // is held.
        return getScatter();
    }

    Scatter3D getLine() {
        return getScatter();
    }

    Scatter3D getRecord() {
        return getScatter();
    }

    Scatter3D getGrid() {
        return getScatter();
    }

    /** The observation where the current record starts. */
    Observation getPosition() {
        // Throws IllegalStateException until an observation has been set.
        return getObservation();
    }

    AcousticCategory getSpecies(int index) {
        // Slots from getCategoryCount() up to 4 hold null; indices of 5 or more throw.
        return categoryAt(index);
    }

    AcousticCategory getCategory(int index) {
        return categoryAt(index);
    }

    /** The first and last phi index with values: the fans. */
    int getMinFan() {
        // Raw phi indices, not bins; after resetSums and before any positive index they are
        // Integer.MAX_VALUE and 0. Unlike getMaxPhiIndex, no check is printed.
        return minPhiIndex;
    }

    int getMaxFan() {
        return maxPhiIndex;
    }

    int getPhiIndexMin() {
        return minPhiIndex;
    }

    int getPhiIndexMax() {
        return maxPhiIndex;
    }

    int fanToIndex(int fan) {
        // Phi index to bin; getPhiSector and getPhiIndex do the same.
        return phiToBin(fan);
    }

    int getPhiSector(int phi) {
        return phiToBin(phi);
    }

    int getFanValue(int bin) {
        // Bin back to phi index; bin 0 gives 0.
        return binToPhi(bin);
    }

    /** The bin of the sums of a phi sector (report 22 numbers its sectors by phi index, as report 05). */
    int getPhiIndex(int sector) {
        return phiToBin(sector);
    }

    int getFirstPhiSector() {
        // Raw indices; convert them with getPhiIndex before indexing sums.
        return minPhiIndex;
    }

    int getLastPhiSector() {
        return maxPhiIndex;
    }

    /** The vertical angles [deg] of the stored cells. */
    float getMinPhi() {
        // The angle limits from loadScatterValues and the update methods, not index bounds.
        return phiMin;
    }

    float getMaxPhi() {
        return phiMax;
    }

    /** The first and last theta index with values. */
    int getMinTheta() {
        // Theta index bounds, with the same values after resetSums as the phi bounds.
        return minThetaIndex;
    }

    int getMaxTheta() {
        return maxThetaIndex;
    }

    int thetaToIndex(int theta) {
        // All three theta helpers subtract thetaOffset and clamp at 0.
        return thetaToBin(theta);
    }

    int getThetaSector(int theta) {
        return thetaToBin(theta);
    }

    int getThetaIndex(int sector) {
        return thetaToBin(sector);
    }

    int getFirstThetaSector() {
        return minThetaIndex;
    }

    int getLastThetaSector() {
        return maxThetaIndex;
    }

    /** The first and last range index with values: the range channels. */
    int getMinRange() {
        // Range indices need no conversion: they index sums and counts directly.
        return minRangeIndex;
    }

    int getMaxRange() {
        return maxRangeIndex;
    }

    int getMinRangeChannel() {
        return minRangeIndex;
    }

    int getMaxRangeChannel() {
        return maxRangeIndex;
    }

    int getRangeChannelMin() {
        return minRangeIndex;
    }

    int getRangeChannelMax() {
        return maxRangeIndex;
    }

    int getRangeIndexMin() {
        return minRangeIndex;
    }

    int getRangeIndexMax() {
        return maxRangeIndex;
    }

    /** The largest range of the stored cells [m]. */
    float getRangeLimit() {
        // The running maximum kept by loadScatterValues and updateRangeMax.
        return rangeMax;
    }

    /** The duration [1/100 s]. */
    int getLineType() {
        // The running total that addDuration raises.
        return duration;
    }

    /** The distance sailed [nmi]. */
    float getLogDistance() {
        // The running total that addDistanceInterval raises.
        return distanceInterval;
    }

    /** The number of records accumulated: the elementary sampling distance units. */
    int getNoEsdu() {
        // 1 after setScatter, plus one per incrementSampleCount; averageSums divides by it.
        return sampleCount;
    }

    /** The volume of water that the stored cells cover [m^3]. */
    double getVerticalAreaStored() {
        // Recomputed from the scatter row on every call, and 0 without one.
        return effectiveVolume();
    }
}
