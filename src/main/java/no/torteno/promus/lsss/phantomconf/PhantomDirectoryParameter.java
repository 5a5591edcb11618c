/*
 * Makes the phantom echogram directory chooser offer the data format filters known to the Korona
 * data format manager.
 */
package no.torteno.promus.lsss.phantomconf;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;

class PhantomDirectoryParameter extends SurveyDirectoryParameter {
    PhantomDirectoryParameter(final PromusDataConf pdc, final String title, final SubDir subdir, final LSSS lsss) {
        super(title, subdir, lsss);
    }

    @Override
    public List<FileFilter> getFileFilters() {
        // The list is looked up afresh on each call.
        return getLSSS().getKorona().getDataFormatManager().getFileFilters();
    }
}
