/*
 * Loads, lists and saves school work files for the two beam-mode school managers under the
 * survey's work directory. Omni data lives in a profos subdirectory, and vertical data in a
 * vertical directory nested inside it. Each operation stops early when no work directory is
 * configured. load still resets the job counter and both managers before that check, so they are
 * emptied even when nothing can be loaded.
 */
package no.torteno.profos2;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

public final class ProfosWorkFiles implements WorkFileManager {
    private static final String PROFOS_DIR_NAME = "profos";
    private static final String VERTICAL_DIR_NAME = "vertical";

    private static final String LABELS_FILE_NAME = "profosDataFileLabels.xml";

    private final ProfosModule module;

    public ProfosWorkFiles(ProfosModule module) {
        this.module = module;
    }

    private LSSS getLsss() {
        return module.getLsss();
    }

    @Override
    public void load(ProgressHandler handle) {
        // The counter and both managers are reset first, so no state from an earlier survey
        // survives the load.
        module.getJobCounter().set(0);
        module.getOmniProcessor().reset();
        module.getVerticalProcessor().reset();
        Path dir = getBaseDir();
        if (dir == null) {
            return;
        }
        module.getOmniProcessor().load(profosDir(dir));
        module.getVerticalProcessor().load(verticalDir(dir));
    }

    public List<Path> getModifiedFiles(ProgressHandler handle, AsyncHandle async) {
        Path dir = getBaseDir();
        if (dir == null) {
            return List.of();
        }
        // Running computations are waited on first, so the changed files are collected from
        // finished results.
        SchoolActions.waitForComputations(getLsss().getFrame(), module);
        List<Path> result = new ArrayList<>();
        module.getOmniProcessor().collectChangedFiles(profosDir(dir), result, async);
        module.getVerticalProcessor().collectChangedFiles(verticalDir(dir), result, async);
        return result;
    }

    public void save(ProgressHandler handle, AsyncHandle async) {
        Path dir = getBaseDir();
        if (dir == null) {
            return;
        }
        // An IOException from either save is only logged, not rethrown. A failure in the omni save
        // also skips the vertical save.
        try {
            module.getOmniProcessor().saveAll(profosDir(dir), async);
            module.getVerticalProcessor().saveAll(verticalDir(dir), async);
        } catch (IOException ex) {
            Log.global.log(Level.WARNING, "Error saving school work files", ex);
        }
    }

    private @Nullable Path getBaseDir() {
        return getLsss().getConfigurationManager().getDataConf().getDir(DataConfLSSS.WORK_SUB_DIR).getFile();
    }

    /**
     * Returns the omni directory, for example base/profos, or null when no work directory is set.
     */
    public @Nullable Path getWorkDir() {
        Path dir = getBaseDir();
        return dir != null ? profosDir(dir) : null;
    }

    private static Path profosDir(Path base) {
        return base.resolve(PROFOS_DIR_NAME);
    }

    /**
     * Example: base/profos/vertical, so the vertical files sit inside the omni directory.
     */
    private static Path verticalDir(Path base) {
        return profosDir(base).resolve(VERTICAL_DIR_NAME);
    }

    public String getDataFileLabelsFileName() {
        return LABELS_FILE_NAME;
    }
}
