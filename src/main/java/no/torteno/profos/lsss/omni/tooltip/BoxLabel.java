package no.torteno.profos.lsss.omni.tooltip;

import java.awt.geom.Point2D;

/**
 * A school box label: its text, local anchor point and colour flag.
 */
record BoxLabel(String text, Point2D position, boolean rejected) {

}
