/*
 * String school parameter, built with an empty string as its second constructor argument, that
 * asks for at least 20 columns on export.
 */
package no.torteno.school.file;

import no.torteno.korona.util.schoolparameters.StringSchoolParameter;
import no.torteno.tools.parameter.Name;

final class FileNameParameter extends StringSchoolParameter
{
    FileNameParameter(Name name)
    {
        super(name, "");
    }

    @Override
    public int getMinExportWidth()
    {
        return 20;
    }
}
