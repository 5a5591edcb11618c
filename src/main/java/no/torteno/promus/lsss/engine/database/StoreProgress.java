/*
 * Runs the storing of a list of range entries and tracks progress for the UI. Each entry's data
 * dir picks raw or processed files, and its quality picks the level passed to the indexer.
 * getProgressCount adds the pings of finished entries to the indexer's own running count. Schools
 * reported by the indexer are gathered for the warning shown afterwards.
 */
package no.torteno.promus.lsss.engine.database;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.lsss.database.tables.QualityEnum;
import no.torteno.lsss.framework.config.survey.data.DataSetManager;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.promus.lsss.engine.database.footprint.SurveyIndexer;
import no.torteno.promus.lsss.engine.storage.DataConfig;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.concurrent.AsyncHandle;

final class StoreProgress {

    /**
     * Sum of the ping counts of entries already processed. Entries skipped for an unknown quality
     * add nothing.
     */
    private int completed;
    private final SurveyIndexer pingsLoader;
    private final Set<School> touchedSurveys;
    final ScatterStore owner;

    StoreProgress(ScatterStore owner) {
        this.owner = Objects.requireNonNull(owner);
        completed = 0;
        pingsLoader = new SurveyIndexer(owner.lsss);
        touchedSurveys = new HashSet<>();
    }

    final int getProgressCount() {
        return completed + pingsLoader.getCount();
    }

    final Set<School> getTouchedSurveys() {
        return touchedSurveys;
    }

    final void storeAll(List<RangeEntry> configs, DataSetManager set, AsyncHandle handle) {
        // An object number is allocated once, before any entry is processed.
        pingsLoader.allocateObjectNumber();
        configs.forEach(e -> {
            // Only DEFAULT_DATA_DIR selects the raw files. Any other value, such as 1, selects the
            // processed files.
            DataFileSet files = e.config().getDataDir() == DataConfig.DEFAULT_DATA_DIR ? set.
                getDataFileSet(DataType.RAW) : set.getDataFileSet(DataType.PROCESSED);
            QualityEnum qe = QualityEnum.valueToQualityEnum(e.config().getQuality());
            if (qe == null) {
                // A quality value with no matching enum is skipped silently.
                return;
            }
            pingsLoader.processSurvey(qe, e.range(), files, handle);
            touchedSurveys.addAll(pingsLoader.getItems());
            completed += e.range().getPingCount();
        });
    }
    
}
