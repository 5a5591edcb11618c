package no.torteno.promus.lsss.engine.database.footprint;

import java.util.List;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.database.tables.hibernate.Survey;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.analysis.results.IndexedObject;
import no.torteno.promus.lsss.engine.AnalysisContext;
import no.torteno.promus.lsss.settings.AnalysisParameters;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * Handles the indexing of the survey, based on information in a set of ping files.
 * <p>
 * The indexing work is delegated to the {@link SampleIndexer} class defined in this package.
 */
public final class SurveyIndexer {

    private final LSSS lsss;

    private final SampleIndexer worker;

    public SurveyIndexer(LSSS lsss) {
        this.lsss = lsss;
        PingMapping mapping = lsss.getConfigurationManager()
                .getGridConf().horizontalGridUnit.getValue();
        AnalysisContext context = lsss.getPluginManager().getFeaturePlugin(PromusPlugin.class)
                .getContext();
        AnalysisParameters config = context.getAnalysisParameters();
        // The grid mapping and index resolution are read once, when this indexer is built; later
        // configuration changes do not reach this worker.
        worker = new SampleIndexer(context, mapping, config.indexResolution.getDoubleValue());
    }

    public List<PingRange> getPingRanges(PingRange range, DataFileSet input) {
        return worker.index(range, input);
    }

    /**
     * Indexes the specified input and returns the resulting grid cells.
     *
     * @param range the ping range to index
     * @param input the files to index
     * @return the grid cells of the indexed input
     */
    public Set<GridCell> getSets(PingRange range, DataFileSet input) {
        // The result of index is discarded here; the grid cells are read from the worker
        // afterwards, so indexing must run first.
        worker.index(range, input);
        return worker.getGridCells();
    }

    public int getCount() {
        return worker.getCount();
    }

    public Set<IndexedObject> getItems() {
        return worker.getObjects();
    }

    public void allocateObjectNumber() {
        // The object number is taken from the survey work data, not from this indexer.
        worker.setObjectNumber(lsss.getSurveyManager().getWorkData()
                .nextObjectNumber());
    }

    public void processSurvey(QualityEnum quality, PingRange range, DataFileSet input,
            AsyncHandle asyncHandle) {
        Survey survey = lsss.getConfigurationManager().getSurveyConf().getSurvey();
        // With no survey configured, the call returns without processing and without saving.
        if (survey == null) {
            return;
        }
        worker.processSurvey(survey, range, input, quality, asyncHandle);
        // Save processing data
        if (lsss.getSurveyManager().isOpen()) {
            lsss.getSurveyManager().save();
        }
    }

}
