package no.torteno.promus.lsss.growth;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Holds a softly referenced {@link SchoolParameters} instance, with a strong
 * copy rebuilt from XML as fallback when the soft reference has been cleared.
 *
 */
final class ParametersCache {

    /**
     * Queue on which cleared soft references to cached parameters are enqueued.
     */
    static final ReferenceQueue<SchoolParameters> queue;

    static {
        queue = new ReferenceQueue<>();
    }

    /**
     * Cleared by the garbage collector under memory pressure, or by clearCache. When it is
     * cleared, get falls back to strong, so get never returns null.
     */
    private Reference<@Nullable SchoolParameters> cached;
    private SchoolParameters strong;

    ParametersCache(Element xml, SchoolAspects brains, GrowParameters settings) {
        strong = new SchoolParameters(xml, brains, settings);
        // Registered on the shared queue so that School.onReferenceChanged can match the cleared
        // reference to this cache.
        cached = new SoftReference<>(strong, queue);
    }

    ParametersCache(SchoolAspects brains, GrowParameters settings) {
        // Builds default parameters and round-trips them through XML, so both constructors fill
        // strong from XML.
        this(new SchoolParameters(brains, settings.extendedParameterSet.getBooleanValue()).toXml2(), brains, settings);
    }

    Reference<SchoolParameters> getReference() {
        return cached;
    }

    void clearCache() {
        // This empty reference is not registered on the queue, so it is never enqueued. References
        // cleared earlier no longer equal getReference().
        cached = new SoftReference<>(null);
    }

    SchoolParameters get() {
        SchoolParameters ret = cached.get();
        if (ret == null) {
            return strong;
        }
        return ret;
    }

    void set(SchoolParameters param, SchoolAspects brains, GrowParameters settings) {
        cached = new SoftReference<>(param, queue);
        // strong is a separate instance rebuilt from param's XML. It keeps param as it was at this
        // call.
        strong = new SchoolParameters(param.toXml2(), brains, settings);
    }

    Element toXml() {
        // Writes the strong copy, which always exists, not the soft one.
        return strong.toXml2();

    }
}
