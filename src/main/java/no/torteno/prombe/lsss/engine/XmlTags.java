/*
 * Element names for PROMBE work XML; the work file root name is visible only within the package,
 * and the others are public.
 */
package no.torteno.prombe.lsss.engine;

/**
 * Container of xml tags for serializing xml data.
 */
public final class XmlTags {

    /**
     * Root element name of each per-data-file work file, created by toWorkFile.
     */
    static final String workFileTag = "prombeWorkFile";
    /**
     * Child of the work file root that load reads schools from.
     */
    public static final String schoolsTag = "schools";
    public static final String schoolTag = "school";
    public static final String idTag = "id";
    public static final String maskTag = "mask";
    public static final String ntDateTag = "ntDate";
    public static final String pingTag = "ping";
    public static final String beamCountTag = "beamCount";
    public static final String parametersTag = "parameters";
    public static final String allPingsTag = "allPings";
    public static final String perPingTag = "perPing";

    private XmlTags() {
    }

}
