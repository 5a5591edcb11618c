package no.torteno.school.id;

import no.torteno.korona.util.schoolparameters.OptionalIntSchoolParameter;
import no.torteno.tools.parameter.Name;

/**
 * Holds an integer ID. The value -1 marks the ID as not available, which is the initial state.
 */
final class IdParameter extends OptionalIntSchoolParameter
{
    IdParameter(Name name)
    {
        super(name, "");
        setNotAvailable();
    }

    @Override
    public boolean isAvailable()
    {
        // Availability depends only on the -1 sentinel, so a genuine ID of -1 is indistinguishable
        // from unset.
        return getValue() != -1;
    }

    @Override
    public void setNotAvailable()
    {
        setValue(-1);
    }

    @Override
    public int getMinExportWidth()
    {
        // The export column is at least 5 wide.
        return 5;
    }
}
