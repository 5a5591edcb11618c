/*
 * School parameter that holds an optional ping beam mask and carries it only through XML, since
 * its export value and display value are always empty strings. toXml nests the mask's own XML
 * inside the parameter element when a mask is set. doRestoreFromXml reads a pingMask child back,
 * and rebuilds the mask only when that child has a pingNtDate attribute.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.List;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Ping mask parameter.
 */
public final class PingMaskParameter extends BaseSchoolParameter {

    private @Nullable PingBeamMask mask;

    public PingMaskParameter(final Name name, final String description) {
        super(name, description);
    }

    public @Nullable PingBeamMask getMask() {
        return this.mask;
    }

    public void setMask(final PingBeamMask mask) {
        this.mask = mask;
    }

    @Override
    public List<String> getExportNames() {
        return List.of(getName().persistentName());
    }

    @Override
    public List<String> getExportValues() {
        // Exports one empty value, matching the one name returned by getExportNames.
        return List.of("");
    }

    @Override
    public String getDisplayValue() {
        return "";
    }

    public Element toXml() {
        Element element = createElement();

        if (this.mask != null) {
            element.add(this.mask.toXml());
        }

        return element;
    }

    public void doRestoreFromXml(Element element) {
        // An element with no content leaves the current mask as it is.
        if (element.hasContent()) {
            Element maskElement = element.element("pingMask");
            final String ntDateString = maskElement.attributeValue("pingNtDate");
            if (ntDateString != null) {
                // Without the date attribute the mask is not replaced, and a non-numeric date
                // makes Long.parseLong throw NumberFormatException.
                final long ntDate = Long.parseLong(ntDateString);
                this.mask = new PingBeamMask(ntDate, maskElement);
            }
        }
    }
}
