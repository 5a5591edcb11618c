/*
 * Plain mutable holder for one survey result. It describes the source ping, its position and
 * acquisition settings, and its depth cells in a list that starts empty. Its text fields start
 * empty rather than null.
 */
package no.privenix.seat.korona.survey;

import java.util.ArrayList;
import java.util.List;

public final class Survey {
  public String file = "";
  public String time = "";
  public long pingNumber;
  public double latitude;
  public double longitude;
  public double vesselDistance;
  public float distance;
  public float duration;
  public int pingCount;
  public float frequency;
  public float verticalResolution;
  public List<Cell> cells = new ArrayList<>();
}
