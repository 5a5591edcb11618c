package no.torteno.a.c.d.e.tooltip;

import java.awt.geom.Point2D;

record BoxLabel(String text, Point2D position, boolean rejected) {

}
