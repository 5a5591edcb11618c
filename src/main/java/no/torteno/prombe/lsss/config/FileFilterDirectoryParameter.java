/*
 * Supplies a survey directory parameter whose browse dialog offers the file filters of the data
 * format manager, reached through the LSSS instance. The name, subdirectory and LSSS instance go
 * to the superclass unchanged.
 */
package no.torteno.prombe.lsss.config;

import java.util.List;

import javax.swing.filechooser.FileFilter;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.SubDir;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;

/**
 * Directory parameter that uses the file filters from the DataFormatManager for browsing.
 */
class FileFilterDirectoryParameter extends SurveyDirectoryParameter {

    FileFilterDirectoryParameter(SurveyConfiguration aCfg, String name, SubDir subDir, LSSS lsss) {
        super(name, subDir, lsss);
    }

    @Override
    public List<FileFilter> getFileFilters() {
        return getLSSS().getKorona().getDataFormatManager().getFileFilters();
    }

}
