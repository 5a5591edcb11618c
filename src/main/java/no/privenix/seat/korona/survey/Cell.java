/*
 * Holds one depth cell: its start depth and the float values in sa, kept in insertion order.
 */
package no.privenix.seat.korona.survey;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Cell {
  public float startDepth;
  public Map<String, Float> sa = new LinkedHashMap<>();
}
