package no.torteno.promus.lsss.engine.database.schoolstats;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.phantomconf.GridConf;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * Splits a range of pings into regular intervals and accumulates per-cube school statistics
 * for storage in the database.
 */
public final class SchoolRangeProvider {
    private final LSSS lsss;
    private final SectorIndexing processor;

    /**
     * Splits {@code range} into intervals at the configured average horizontal interval
     * ({@link GridConf#averagingInterval}).
     *
     * @param lsss  the active LSSS instance
     * @param range the ping range to process
     */
    public SchoolRangeProvider(LSSS lsss, PingRange range) {
        this.lsss = lsss;
        // The horizontal unit comes from the configuration's grid settings, while the interval
        // length comes from the engine's state manager.
        PingMapping horizontalGridUnit = lsss.getConfigurationManager().getGridConf().horizontalGridUnit.getValue();
        EngineContext engineContext = lsss.getPluginManager().getFeaturePlugin(PromusPlugin.class).getEngine();
        GridConf stateManager = engineContext.getStateManager();
        processor = new SectorIndexing(engineContext, range, horizontalGridUnit, stateManager.averagingInterval.getDoubleValue());
    }

    /**
     * Returns a list of all processed ranges.
     *
     * @return the range list
     */
    public List<PingRange> getRanges() {
        return processor.getRanges();
    }

    /** Returns the set of interval states computed for the range. */
    public Set<IntervalState> getIntervalStates() {
        return processor.getIntervalStates();
    }

    /**
     * Returns the total number of pings within the processed ranges.
     *
     * @return the number of pings involved in computations
     */
    public int getPingCount() {
        // Summed afresh on each call from the current list of processed ranges.
        return processor.getRanges().stream().mapToInt(PingRange::getPingCount).sum();
    }

    /** Returns the number of intervals processed for this range. */
    public int getIntervalCount() {
        return processor.getIntervalCount();
    }

    /** Returns the schools computed for the range. */
    public Set<School> getSurveyIntervals() {
        return processor.getSchools();
    }

    /**
     * Processes this range.
     *
     * @param qualityFactor quality of stored information
     * @param asyncHandle handle to follow up progress and stop if necessary
     */
    public void computeIntervals(QualityEnum qualityFactor, AsyncHandle asyncHandle) {
        // The survey is looked up on each call, so processing uses the survey configured at that
        // moment rather than at construction.
        Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
        // Without a configured survey nothing is computed, and the getters keep reporting what the
        // processor already held.
        if (survey == null) {
            return;
        }
        processor.computeIntervals(survey, qualityFactor, asyncHandle);
    }
}
