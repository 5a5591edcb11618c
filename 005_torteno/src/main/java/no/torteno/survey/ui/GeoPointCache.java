package no.torteno.survey.ui;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Stream;

import no.torteno.survey.core.data.DataSet;
import no.torteno.survey.core.data.DataSource;
import no.torteno.survey.core.data.Ping;
import no.torteno.survey.core.data.PingId;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

final class GeoPointCache implements Consumer<Optional<DataSet>>, DataSource {

   private final Map<PingId, GeoPoint> points = new ConcurrentHashMap<>();

   @Override
   public Stream<GeoPoint> getPoints() {
      return points.values().stream();
   }

   @Override
   public void accept(Optional<DataSet> t) {
      update(t);
   }

   public void update(Optional<DataSet> ds) {
      if (ds.isEmpty()) {
         points.clear();
         return;
      }
      putPoint(ds.get().getFirstPing());
      putPoint(ds.get().getLastPing());
   }

   private void putPoint(@Nullable Ping ping) {
      if (ping == null) {
         return;
      }
      final PingId id = ping.getId();
      final GeoPoint point = ping.getPosition().getPoint();
      points.put(id, point);
   }

}
