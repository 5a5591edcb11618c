/*
 * Holds the Sv values of one survey in grids indexed by category, theta channel and range channel.
 * It also keeps hit counts and the theta and range limits seen so far. Categories must be added
 * first (for example by loadCategories), because addScatterData drops rows whose category is
 * unknown. setScatter2D must come before it to set the theta offset, and reset must come before a
 * pass so the limits start from their extremes. Only rows whose scatter type matches the pelagic
 * 2D code are stored. The grid slot just after the last category holds the sum over all
 * categories.
 */
package no.torteno.prombe.lsss.engine.database.reports;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.lsss.database.tables.hibernate.Observation;
import no.torteno.lsss.database.tables.hibernate.Purpose;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.prombe.lsss.engine.database.tables.Habitat2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.Scatter2D;
import no.torteno.prombe.lsss.engine.database.tables.hibernate.ScatterData2D;

import org.jspecify.annotations.Nullable;

final class ReportData {
    
     /**
      * Caps addCategory; the grids have one extra category slot so that the sum slot, at index
      * categoryCount (at most five), is always valid.
      */
     private final static int MAX_CATEGORIES = 5;
     private final static int DEFAULT_STEP = 1;
     private final static int MAX_THETA_CHANNELS = 26;
     /**
      * Grid dimensions are MAX + 1, so channel indexes 0 through these maxima are valid.
      */
     private final static int MAX_RANGE_CHANNELS = 1001;

    private final Survey survey;

    /**
     * Observation linked to this data.
     */
    @Nullable
    private Observation observation;

    @Nullable
    private Scatter2D scatter2D;

    /**
     * Set to the pelagic 2D code in the constructor; setScatter2D and addScatterData ignore input
     * of any other type.
     */
    private short scatterType;
    private int minTheta;
    private int maxTheta;
    private float thresholdSv;

    /**
     * Subtracted from database theta indexes to get grid channels; set by computeThetaOffset.
     */
    private int thetaOffset;
    private int minRange;
    private int maxRange;
    private float maxSv;

    /**
     * Number of categories in use; it is also the index of the sum slot in both grids.
     */
    private int categoryCount = 0;
    // array containing data for the categories involved
    private AcousticCategory[] categories = new AcousticCategory[MAX_CATEGORIES];

    /**
     * Three dimensional (i,j,k) array containing the Sv values to be reported:
     * i = category index (the slot after the last category holds the sum over
     * all categories), j = theta channel (up to 26), k = range channel
     * (up to 1001).
     */
    private float[][][] svGrid;
    /**
     * Same shape as svGrid; counts how many rows landed in each cell, with the sum slot counting
     * rows of all categories.
     */
    private int[][][] countGrid;

    ReportData(Survey survey) {
        this.survey = survey;
        this.scatterType = Habitat2D.PELAGIC_2D.getCode();
        this.svGrid = new float[MAX_CATEGORIES + 1][MAX_THETA_CHANNELS + 1][MAX_RANGE_CHANNELS + 1];
        this.purposes = new Purpose[MAX_CATEGORIES];
        this.countGrid = new int[MAX_CATEGORIES + 1][MAX_THETA_CHANNELS + 1][MAX_RANGE_CHANNELS + 1];
    }

    Survey getSurvey() {
        return survey;
    }

    void setObservation(Observation observation) {
        this.observation = observation;
    }

    Observation getObservation() {
        if (observation == null) {
            throw new IllegalStateException("Observation is null");
        }
        return observation;
    }

    @Nullable Observation getObservationOrNull() {
        return null;
    }

    void setScatter2D(Scatter2D scatter) {
        // A scatter of another type is ignored, leaving the previous scatter2D and theta offset in
        // place.
        if (scatter.getCompId().getScatterType2D() == scatterType) {
            this.scatter2D = scatter;
            computeThetaOffset(scatter);
        }
    }

    Scatter2D getScatter2D() {
        if (scatter2D == null) {
            throw new IllegalStateException("Scatter2D is null");
        }
        return scatter2D;
    }

    void addScatterData(ScatterData2D scatterData) {

        short nation = scatterData.getCompId().getNation();
        short platform = scatterData.getCompId().getPlatform();
        int i;

        int acousticCategory = scatterData.getCompId().getAcousticCategory();

        // Rows of category 0 are dropped before any limit or grid change.
        if (acousticCategory == 0) {
            return;	// category 0 is not included
        }

        if (scatterData.getCompId().getScatterType2D() == scatterType) {

            if ((i = indexOfCategory(nation, platform, acousticCategory)) < 0) {
                // category not found in categories-array:
                return;
            }

            // local variables for better readability:
            int thisTheta = scatterData.getCompId().getThetaIndex();
            int thisRange = scatterData.getCompId().getRangeIndex();

            // Limits are widened before the channel checks below, so a row later rejected as out
            // of range still affects the limits.
            updateThetaRange(
                    Math.min(minTheta, thisTheta),
                    Math.max(maxTheta, thisTheta)
            );
            // check and change range limits if needed:
            updateRangeLimits(
                    Math.min(minRange, thisRange),
                    Math.max(maxRange, thisRange)
            );

            // Calculate scatter data storage channels
            int sdTheta, sdRange;
            // For example, with a theta offset of 4, theta index 7 goes to channel 3; range
            // indexes are stored as they are.
            sdTheta = toThetaChannel(thisTheta);
            sdRange = thisRange;	// no scaling of range needed

            if (sdTheta < 0 || thisRange < 0) {
                return;
            }

            // Channels beyond the grid are reported on the console and the row is dropped.
            if (sdTheta > MAX_THETA_CHANNELS || sdRange > MAX_RANGE_CHANNELS) {
                System.out.print("Should never happen (A)!  i=" + i);
                System.out.print("   thetaIndex=" + thisTheta + "  chTheta=" + sdTheta + " (MAX=" + MAX_THETA_CHANNELS + ")");
                System.out.println("   chR=" + sdRange + "  chR=" + sdRange + " (MAX=" + MAX_RANGE_CHANNELS + ")");
                return;
            }

            // The category cell is overwritten, so a second row for the same cell replaces the
            // earlier Sv. The sum slot adds every row, and both counts increase by one.
            svGrid[i][sdTheta][sdRange] = scatterData.getSv();
            //------------------------------------------------------------------------------
            // Add this Sv to the sum over all categories (stored at index categoryCount)
            //
            svGrid[categoryCount][sdTheta][sdRange] += scatterData.getSv();

            //------------------------------------------------------------------------------
            // Add to count
            //
            countGrid[i][sdTheta][sdRange]++;
            countGrid[categoryCount][sdTheta][sdRange]++;
            //------------------------------------------------------------------------------
        }
    }

    float[][][] getSvGrid() {
        return svGrid;
    }

    /**
     * Clears both grids and sets the minimums to Integer.MAX_VALUE and the maximums to 0, so the
     * first row sets the limits; the categories are kept.
     */
    void reset() {

        maxTheta = 0;
        minTheta = Integer.MAX_VALUE;

        maxRange = 0;
        minRange = Integer.MAX_VALUE;

        for (int i = 0; i <= MAX_CATEGORIES; i++) {
            for (int j = 0; j <= MAX_THETA_CHANNELS; j++) {
                for (int k = 0; k <= MAX_RANGE_CHANNELS; k++) {
                    svGrid[i][j][k] = 0.0f;
                    countGrid[i][j][k] = 0;
                }
            }
        }
    }

    /**
     * Returns the sum-slot index, which is the number of categories in use.
     */
    int getOffset() {
        return categoryCount;
    }

    AcousticCategory getCategory(int index) {
        return categories[index];
    }

    float[][][] getSvValues() {
        return svGrid;
    }

    short getScatterType() {
        return scatterType;
    }
    /**
     * Owner for the confirm dialog in checkRangeLimit.
     */
    private JDialog dialog = new JDialog();

    /**
     * Parallel to categories by index; addPurpose fills the slot of the most recently added
     * category.
     */
    private Purpose[] purposes;

    /**
     * Searches the first categoryCount purposes for the category number and returns its purpose,
     * or -1 if none matches. Each searched slot is expected to have had a purpose added after its
     * category.
     */
    short getPurpose2(int ac) {
        for (int i = 0; i < categoryCount; i++) {
            if (purposes[i].getCompId().getAcousticCategory() == ac) {
                return (purposes[i].getPurpose());
            }
        }
        return (-1);
    }

    /**
     * Must follow addCategory; with categoryCount at 0 the index would be -1.
     */
    void addPurpose(Purpose pur) {
        purposes[categoryCount - 1] = pur;
    }

    /**
     * Only the count is reset; old entries stay in the array but are ignored, because every lookup
     * stops at categoryCount.
     */
    void clearCategories() {
        categoryCount = 0;
    }

    void addCategory(AcousticCategory nc) {
        // A sixth or later category is silently ignored.
        if (categoryCount < MAX_CATEGORIES) {
            categories[categoryCount] = nc;
            categoryCount++;
        }
    }

    /**
     * A category matches only if its number, nation and platform are all equal; the return value
     * is its slot or -1.
     */
    int indexOfCategory(int nation, int platform, int cat) {
        for (int i = 0; i < categoryCount; i++) {
            if (categories[i].getCompId().getAcousticCategory() == cat
                    && categories[i].getCompId().getNation() == nation
                    && categories[i].getCompId().getPlatform() == platform) {
                return (i);
            }
        }
        return (-1);
    }

    /**
     * When the range span seen exceeds 1001 channels, the user is told to change the range channel
     * thickness, and maxRange is clipped to minRange + 1001.
     */
    void checkRangeLimit() {
        if ((maxRange - minRange + 1 > 1001)) {
            JOptionPane.showConfirmDialog(dialog,
                    "Not enough range channels to retrieve all data: max 1001 allowed\nChange range channel thickness and restore data to database to overcome problem",
                    "", JOptionPane.DEFAULT_OPTION);
            maxRange = minRange + 1001;
            dialog.setVisible(true);
        }
    }

	/*
  	Updates the theta limits if the span fits in the theta channels; minTheta is only taken when positive
    */
    private void updateThetaRange(int minT, int maxT) {
        // Limits change only if the new span fits in the theta channels. A minimum of 0 or less is
        // not stored, so the index-0 channel does not pull minTheta down.
        if ((maxT - minT + 1) <= MAX_THETA_CHANNELS) {
            if (minT > 0) {
                this.minTheta = minT;
            }
            this.maxTheta = maxT;
        }
    }

    int getMinTheta() {
        return minTheta;
    }

    int getMaxTheta() {
        return maxTheta;
    }

    void computeThetaOffset(Scatter2D scatt2D) {
        // For example, thetaMin 10 and thetaDelta 2 give round(5) - 1 = 4.
        thetaOffset = Math.round(scatt2D.getThetaMin() / scatt2D.getThetaDelta()) - 1;
    }

    int toThetaChannel(int thetaIndex) {
        // convert from database values to graph channels; index 0 (the mean of the interval) is channel 0
        if (thetaIndex == 0) {
            return 0;
        }
        // Indexes at or below the offset are clamped to channel 0, so they share the cell of index
        // 0.
        return Math.max(thetaIndex - thetaOffset, 0);
    }

    /**
     * Inverse of toThetaChannel for channels above 0: with offset 4, channel 3 gives index 7, and
     * channel 0 gives 0.
     */
    int fromThetaChannel(int thetaChannel) {
        if (thetaChannel == 0) {
            return 0;
        } else {
            return (thetaChannel + thetaOffset);
        }
    }

    private void updateRangeLimits(int minR, int maxR) {
        // Same rule as updateThetaRange, applied to range indexes against MAX_RANGE_CHANNELS.
        if ((maxR - minR + 1) <= MAX_RANGE_CHANNELS) {
            if (minR > 0) {
                this.minRange = minR;
            }
            this.maxRange = maxR;
        }
    }

    int getMinRange() {
        return minRange;
    }

    int getMaxRange() {
        return maxRange;
    }

    int[][][] getCountGrid() {
        return countGrid;
    }
    
    /**
     * Returns 0.0 when no matching scatter is set; otherwise returns the scatter's transducer
     * depth, printing a console notice when that depth is zero.
     */
    double getTransducerDepth() {
        if (scatter2D == null) {
            return 0.0;
        }
        double depth = scatter2D.getTransducerDepth();
        if (scatter2D.getTransducerDepth() == 0.0F) {
            System.out.print("ME70 transducer depth = " + scatter2D.getTransducerDepth()
                    + " (m) according to data files. Since that cannot be ");
            System.out.println("correct, the depth is corrected to  " + depth + " (m)!");
        }
        return depth;
    }
    
}
