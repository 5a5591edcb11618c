/*
 * Directory parameter for phantom echogram files. Its chooser offers the file filters of the
 * host's data format manager, so it lists the echogram formats the host can read.
 */
package no.torteno.prombe.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;

class PhantomDirParameter extends SurveyDirectoryParameter {

    PhantomDirParameter(PrombeDataConf dataConf, String description, SubDir subDir, LSSS lsss) {
        super(description, subDir, lsss);
    }

    @Override
    public List<FileFilter> getFileFilters() {
        return getLSSS().getKorona().getDataFormatManager().getFileFilters();
    }
}
