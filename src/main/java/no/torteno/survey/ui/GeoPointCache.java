/*
 * Keeps one geographic position per sonar file, fed by ping-selection changes and read back as a
 * stream of points. Each non-empty selection adds or replaces the positions of its second and
 * third pings, and an empty selection wipes every stored point.
 */
package no.torteno.survey.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.GeoPointSource;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

final class GeoPointCache implements Consumer<Optional<PingSelection>>, GeoPointSource {

   /**
    * Concurrent map, so points() can be streamed while updates arrive. A newer position from the
    * same file overwrites the older one.
    */
   private final Map<SonarFile, GeoPoint> points = new ConcurrentHashMap<>();

   @Override
   public Stream<GeoPoint> points() {
      return points.values().stream();
   }

   @Override
   public void accept(Optional<PingSelection> t) {
      update(t);
   }

   public void update(Optional<PingSelection> ds) {
      if (ds.isEmpty()) {
         points.clear();
         return;
      }
      putPoint(ds.get().second());
      putPoint(ds.get().third());
   }

   /**
    * Null pings are skipped. ConcurrentHashMap rejects null keys and values, so the id and
    * position must both be non-null.
    */
   private void putPoint(@Nullable Ping ping) {
      if (ping == null) {
         return;
      }
      final SonarFile id = ping.getId();
      final GeoPoint point = ping.getPosition().getPosition();
      points.put(id, point);
   }

}
