/*
 * Immutable pair of data directory and quality codes that is written to and read from XML
 * attributes.
 */
package no.torteno.promus.lsss.engine.storage;

import no.torteno.tools.xml.XmlParse;

import org.dom4j.Element;

public record DataConfig(short dataDir, short quality) {

    public static final short DEFAULT_DATA_DIR = 0;
    public static final short DEFAULT_QUALITY = 1;

    void writeXml(Element element) {
        element.addAttribute("dataDir", Short.toString(dataDir))
                .addAttribute("quality", String.valueOf(quality));
    }

    static DataConfig readXml(Element element) {
        // A missing attribute falls back to the defaults, so an element with neither attribute
        // yields (0, 1).
        short dataDir = XmlParse.shortAttribute(element, "dataDir", DEFAULT_DATA_DIR);
        short quality = XmlParse.shortAttribute(element, "quality", DEFAULT_QUALITY);
        return new DataConfig(dataDir, quality);
    }
    
    public short getDataDir() {
        return dataDir;
    }

    public short getQuality() {
        return quality;
    }

}
