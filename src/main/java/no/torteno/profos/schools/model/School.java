/*
 * A school of one beam mode, owned by a manager, bundles a mask registry, a set of aspects and an
 * interpretation, and writes them to and reads them back from a dom4j "school" element. The beam
 * mode is always the manager's survey, so the constructor, setMask and fromElement all fall back
 * to default aspects for that type, and computed aspects arrive only through the package-level
 * setAspects. Saving and loading both resolve the interpretation against the manager's data file
 * set, and loading also needs the manager's snapshot and settings.
 */
package no.torteno.profos.schools.model;

import no.torteno.profos.data.BeamMode;
import no.torteno.profos.data.SonarFile;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.aspects.PerPingAspects;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.region.Interpretation;
import no.torteno.korona.region.InterpretationContainer;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class School implements InterpretationContainer {
    private static final String ELEMENT_NAME = "school";
    private final SchoolManager model;
    private final int number;
    private MaskRegistry mask;
    private Aspects aspects;
    private final Interpretation interpretation;

    School(SchoolManager model, int number, MaskRegistry mask) {
        this.model = model;
        this.number = number;
        this.mask = mask;
        // Starts with default aspects for the survey type; computed values are installed later
        // through setAspects.
        this.aspects = Aspects.forType(getSchoolType());
        interpretation = new Interpretation(1);
    }

    public SchoolManager getModel() {
        return model;
    }

    public BeamMode getSchoolType() {
        return model.getSurvey();
    }

    @Override
    public String toString() {
        // The number of mask entries is reported as the ping count.
        return getSchoolType() + ", " + number + ", " + mask.getMasks().size() + " pings";
    }

    /**
     * @return the number of this school
     */
    public int getNumber() {
        return number;
    }

    public MaskRegistry getMask() {
        return mask;
    }

    public void setMask(MaskRegistry mask) {
        this.mask = mask;
        // Replacing the mask discards aspects computed from the old one and resets them to
        // defaults for the survey type.
        this.aspects = Aspects.forType(getSchoolType());
    }

    public Interpretation getInterpretation() {
        return interpretation;
    }

    public Aspects getAspects() {
        return aspects;
    }

    public <T extends Aspect> T getAspect(Class<T> type) {
        return aspects.getPingAspects().getAspectOfType(type);
    }

    public @Nullable PerPingAspects getAspectValue(SonarFile pingId) {
        return aspects.getPerPingAspects().get(pingId);
    }

    void setAspects(Aspects aspects) {
        this.aspects = aspects;
    }

    public Element toElement() {
        Element element = DocumentHelper.createElement(ELEMENT_NAME);
        // fromElement finds the mask and aspects children by name, so it does not depend on the
        // order in which they are added here.
        interpretation.toXml(element, model.getDataFileSet());
        element.add(mask.toElement());
        element.add(aspects.toXml());
        return element;
    }

    public void fromElement(Element element) {
        interpretation.fromXml(element, model.getDataFileSet());
        Element maskElement = element.element("mask");
        // A missing mask element clears the current mask, so the loaded school reflects the
        // element rather than keeping stale pings.
        if (maskElement != null) {
            mask.loadFromElement(maskElement, model.getSnapshot().getBoundingBox());
        } else {
            mask.getMasks().clear();
        }
        Element aspectsElement = element.element("aspects");
        // Stored aspects are rebuilt against the manager's settings and snapshot; without them,
        // defaults for the survey type are used.
        if (aspectsElement != null) {
            aspects = new Aspects(model.getSettings(), model.getSnapshot(), aspectsElement);
        } else {
            aspects = Aspects.forType(getSchoolType());
        }
    }

}
