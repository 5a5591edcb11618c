/*
 * Tracks clusters of strong echo samples across successive sonar pings and attaches their tracks
 * to the output pings. For each ping, detectTargets marks samples above a signal threshold inside
 * a range and depth window, then groups them into a fixed number of targets by repeated
 * nearest-centre assignment. processPing keeps significant targets, stores each as a
 * TransducerPoseDatagram on the ping, and either extends the closest open PingHistory or starts a
 * new one. Histories not extended by the newest ping are closed, and if they are long enough they
 * are written onto the held-back previous ping. generateOutput drives this and returns each ping
 * one call late, so closed histories can still be attached to it; at end of input the remaining
 * histories and the dates of the pings that received them are added to the last ping.
 */
package no.torteno.promus.beamcluster;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.Random;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.transform.IdentityFallbackPingTransform;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.promus.config.PromusTransducerConfig;
import no.torteno.promus.config.PromusTransducerFileConfig;
import no.torteno.promus.display.BeamPositionCache;
import no.torteno.promus.display.PingBeamMask;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.display.TransducerPose;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.ping.NtDatesTocDatagram;
import no.torteno.promus.ping.TransducerPoseDatagram;
import no.torteno.tools.Utils;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.range.IntRange;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;
import lombok.SneakyThrows;

final class BeamClusterComputation extends GeneralPingModuleComputation {

  private final ClusterModule settings;
  private final BeamGridPingItem grid;
  /**
   * Dates of output pings that received a saved history, one entry per history, so a date can
   * repeat; emitted in the final ping.
   */
  private final List<Long> savedTimes = new ArrayList<>();
  /**
   * Open histories; any history not extended by the latest processed ping is closed by
   * expireClusters.
   */
  private final List<PingHistory> clusters = new ArrayList<>();
  /**
   * Package-visible so both heading transforms can read it when they compute; it starts at zero
   * and keeps its last NMEA value when a ping carries none.
   */
  double shipHeading;
  private @Nullable Ping currentPing;
  /**
   * Transform of the reference ping; null until the first ping, when an identity-fallback
   * transform is installed.
   */
  private @Nullable PingTransform transform;
  private final BeamPositionCache sampleLocator;
  /**
   * Ping held back one call, so histories closed by the next ping can still be attached before it
   * is returned.
   */
  private @Nullable Ping previousPing;

  private final TransducerMount sonarGeometry;
  private final Random random;

  @SneakyThrows
  BeamClusterComputation(ClusterModule module, ComputationContext context, PingSource source) {
    super(module, context, source);
    settings = module;
    // The beam grid supplies both the channel layout scanned in detectTargets and the
    // sample-to-position cache.
    grid = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
    sampleLocator = grid.getGrid();

    Path promusConfigFile = module.getRequiredConfigFile(PromusTransducerFileConfig.name);

    var document = XmlUtils.readDocument(promusConfigFile);
    PromusTransducerConfig promusConfig = new PromusTransducerConfig(document.getRootElement());
    var verticalOffset = new Vec3(0f, 0f, promusConfig.verticalOffset.getFloatValue());
    sonarGeometry = new TransducerMount(verticalOffset, promusConfig.orientation.getFloatValue());

    PingConfiguration rawFileConfiguration = source.getPingConfiguration();
    // Seeding with the raw file's date makes the random seed positions repeat for the same input
    // file.
    this.random = new Random(rawFileConfiguration.getRawFileConfiguration().getNTDate());
  }

  private void processPing(Ping ping) {
    List<ClusterStats> targets = detectTargets(ping);

    if (transform == null){
        this.transform = new IdentityFallbackPingTransform(ping);
      }

    PingTransform heading = new OwnHeadingTransform(this, ping);

    List<PingHistory> newClusters = new ArrayList<>();

    for (ClusterStats target : targets) {
      if (isSignificant(target)) {
        // OwnHeadingTransform's fallback reads shipHeading now, before setReferencePing updates it
        // from this ping.
        TRS beamDirection = new TransducerPose(heading, sonarGeometry).computeWorldTransform(ping);

        TransducerPoseDatagram tpd = new TransducerPoseDatagram(ping.getNTDate(), target.getCenter(), target.getStdDev(), target.getWeight(), beamDirection.toMatrix4());
        ping.add(tpd);

        // Several targets of one ping may match, and extend, the same history.
        PingHistory match = findMatchingCluster(ping, target);
        if (match != null) {
          match.add(tpd);
        } else {
          PingHistory newHistory = new PingHistory();
          newHistory.add(tpd);
          newClusters.add(newHistory);
        }
      }
    }

    // Histories not extended above still carry an older date and are closed here, attaching
    // qualifying ones to the ping about to be output.
    if (previousPing != null) {
      expireClusters(previousPing, ping.getNTDate());
    }

    setReferencePing(ping);
    // New histories are added only after matching and expiry, so targets of the same ping never
    // match each other and fresh histories are not expired at once.
    clusters.addAll(newClusters);
  }

  @Nullable
  private PingHistory findMatchingCluster(Ping ping, ClusterStats cluster) {
    if (currentPing == null || transform == null) {
      return null;
    }

    // Corner one standard deviation from the centre; transforming it gives the target's extent in
    // the common frame.
    Vec3 maxDistance = cluster.getCenter().plus(cluster.getStdDev());

    TRS pingTransform = transform.getTransform(ping);

    Vec3 pingClusterCenter = pingTransform.transformPoint(cluster.getCenter());
    Vec3 size = pingTransform.transformPoint(maxDistance).minus(pingClusterCenter);

    PingHistory best = null;
    double bestDistance = Double.MAX_VALUE;

    // Existing histories are mapped with the reference ping's transform, while the current target
    // is mapped with this ping's.
    TRS newTransform = transform.getTransform(currentPing);

    for (PingHistory ch : clusters) {
      TransducerPoseDatagram prev = ch.latest();

      Vec3 chCenter = newTransform.transformPoint(prev.getOffset());
      Vec3 chSize = newTransform.transformPoint(prev.getOffset().plus(prev.getDirection())).minus(chCenter);

      Vec3 difference = pingClusterCenter.minus(chCenter);

      // Per-axis gap divided by the summed extents, e.g. gap 1 with extents 2 and 2 gives 0.25;
      // under 1 on all axes means the boxes overlap, and zero extents on both sides give infinity
      // or NaN, which never pass.
      double clusterDistanceX = Math.abs(difference.x()) / (Math.abs(chSize.x()) + Math.abs(size.x()));
      double clusterDistanceY = Math.abs(difference.y()) / (Math.abs(chSize.y()) + Math.abs(size.y()));
      double clusterDistanceZ = Math.abs(difference.z()) / (Math.abs(chSize.z()) + Math.abs(size.z()));

      if (clusterDistanceX < 1 && clusterDistanceY < 1 && clusterDistanceZ < 1) {
        // The lowest sum of squared normalised gaps wins; on a tie the earlier history is kept.
        double score = Math.pow(clusterDistanceX, 2) + Math.pow(clusterDistanceY, 2) + Math.pow(clusterDistanceZ, 2);
        if (score < bestDistance) {
          bestDistance = score;
          best = ch;
        }
      }

    }

    return best;
  }

  private boolean isSignificant(ClusterStats cluster) {
    if (cluster.getWeight() == 0) {
      return false;
    }

    // Radius is the mean of the three standard deviations, e.g. all 1 gives a volume of about
    // 4.19, so a weight of 8.38 gives a ratio of 2.
    double clusterSphereVolume = 4.0 / 3.0 * Math.PI * Math.pow((cluster.getStdDev().x() + cluster.getStdDev().y() + cluster.getStdDev().z()) / 3f, 3);
    return cluster.getWeight() > settings.minVolume.getFloatValue() && cluster.getWeight() / clusterSphereVolume > settings.clusterSphereRatio.getFloatValue();
  }

  private List<ClusterStats> detectTargets(Ping ping) {
    int transducerChannelNumberMax = ping.getRawFileConfiguration().getTransducerCount();
    int maxSamples = DataUtils.getMaxIndex(ping);
    int ignoreFans = settings.ignoreFans.getIntValue();
    float minSignal = settings.minSv.getFloatValue();

    PingBeamMask pingBeamMask = new PingBeamMask(ping);
    int removedTotal = 0;

    for (int col = 0; col < grid.getBeamsPerRow(); col++) {
      // The last ignoreFans rows of the grid are skipped.
      for (int row = 0; row < grid.getRowCount() - ignoreFans; row++) {
        PowerData d = ping.getPowerData(grid.indexOf(col, row));

        if (d == null) {
          continue;
        }

        int minIndex = d.rangeToContainingSampleIndex(settings.minSample.getFloatValue());
        int maxIndex = d.rangeToContainingSampleIndex(settings.maxSample.getFloatValue());
        // Clamp the configured range window to the stored samples; a window outside the data
        // leaves the loop empty.
        int start = Math.max(0, minIndex);
        int end = Math.min(d.getLogSv().length, maxIndex);

        int offset = d.getOffset();

        for (int s = start; s < end; s++) {
          if (d.getLogSv()[s] >= minSignal) {
            Vec3 vertex = sampleLocator.vertexAt(d, s + offset);
            // Depth bounds are exclusive and use the absolute z, so the sign of the vertical axis
            // does not matter.
            if (!(Math.abs(vertex.z()) < settings.maxDepth.getFloatValue() && Math.abs(vertex.z()) > settings.minDepth.getFloatValue())) {
              continue;
            }

            BeamMask mask = pingBeamMask.getBeamMaskAt(col, row);
            mask.add(s);
            removedTotal++;
          }
        }
      }
    }

    // With no marked sample there is nothing to seed targets from, and randomBeamPosition would
    // have no channel to pick.
    if (removedTotal == 0) {
      return List.of();
    }

    boolean changed = true;
    int beamCount = 0;

    // For each channel and sample, the 1-based index of the target last assigned; 0 means never
    // assigned, so the first pass always reports a change.
    final int[][] assigned = new int[transducerChannelNumberMax][maxSamples];

    List<ClusterStats> targets = createTargets(ping, pingBeamMask, settings.clusterCount.getIntValue());

    // Reassign every marked sample and recompute each target until no assignment changes or ten
    // passes have run.
    while (changed) {
      for (var target : targets) {
        target.reset();
      }

      changed = false;

      // Channels are numbered from 1, matching the c - 1 index into assigned.
      for (int c = 1; c <= grid.getBeamCount(); c++) {
        BeamMask mask = pingBeamMask.peekBeamMask(c);
        if (!mask.getCompactBeamMask().isEmpty()) {
          PowerData d = ping.getPowerData(c);
          if (d != null) {
            int offset = d.getOffset();
            for (IntRange range : mask.getCompactBeamMask()) {
              for (int s = range.begin(); s < range.end(); s++) {
                changed |= assignSample(assigned, targets, c, d, s, sampleLocator.vertexAt(d, s + offset));
              }
            }
          }
        }
      }

      // A target that attracted no sample is reseeded at a random marked sample and forces another
      // pass.
      for (int t = 0; t < targets.size(); t++) {
        if (targets.get(t).getWeight() == 0) {
          targets.set(t, new ClusterStats(randomBeamPosition(ping, pingBeamMask)));
          changed = true;
        } else {
          targets.get(t).finish();
        }
      }

      if (++beamCount >= 10) {
        break;
      }
    }

    return targets;
  }

  private Vec3 randomBeamPosition(Ping ping, PingBeamMask pingBeamMask) {
    Map<Integer, BeamMask> channelMap = pingBeamMask.getNonEmptyMasks();
    List<Integer> channels = new ArrayList<>();
    ping.getNonNullChannelDatas().forEach(d -> channels.add(d.getChannel()));
    channels.retainAll(channelMap.keySet());

    // Only reached after detectTargets has marked at least one sample, so the candidate list is
    // expected to be non-empty.
    int channel = channels.get(random.nextInt(channels.size()));
    BeamMask beamMask = channelMap.get(channel);

    // Compact mask indexes are stored as begin/end pairs, so pair i spans ranges[2i] up to
    // ranges[2i+1], with the end exclusive.
    int[] ranges = beamMask.getCompactBeamMask().getIndexes();
    int rangesSize = ranges.length / 2;
    int selectedRangeIndex = random.nextInt(rangesSize);
    IntRange selectedRange = new IntRange(ranges[selectedRangeIndex * 2], ranges[selectedRangeIndex * 2 + 1]);
    int selectedSample = random.nextInt(selectedRange.begin(), selectedRange.end());

    PowerData powerData = ping.getPowerData(channel);
    if (powerData == null) {
      return Vec3.ZERO;
    }

    return sampleLocator.vertexAt(powerData, selectedSample + powerData.getOffset());
  }

  private void expireClusters(Ping ping, long timestamp) {
    // if cluster has not been seen, remove it
    Iterator<PingHistory> it = clusters.iterator();
    while (it.hasNext()) {
      PingHistory ch = it.next();
      // A history extended by the newest ping carries exactly that ping's date; any other history
      // is closed.
      if (ch.latest().getNTDate() != timestamp) {
        if (ch.size() >= settings.minTimeSeriesLength.getIntValue()) {
          // Qualifying histories are written onto the given ping, which is the one about to be
          // output, and its date is recorded.
          ping.add(ch.viewFrom(ping.getNTDate()));

          savedTimes.add(ping.getNTDate());
        }

        it.remove();
      }
    }

    assert clusters.size() <= settings.clusterCount.getIntValue();
  }

  private void setReferencePing(Ping ping) {
    currentPing = ping;
    transform = new TargetHeadingTransform(this, ping);

    // shipHeading keeps its previous value when the ping carries no NMEA heading.
    OptionalDouble nmeaHeading = DataUtils.getHeadingFromNmea(ping);

    if (nmeaHeading.isPresent()) {
      shipHeading = nmeaHeading.getAsDouble();
    }
  }

  private static int nearestTargetIndex(List<ClusterStats> targets, Vec3 sample) {
    Vec3[] differences = new Vec3[targets.size()];

    for (int t = 0; t < targets.size(); t++) {
      differences[t] = targets.get(t).offsetFrom(sample);
    }

    return closestIndex(differences);
  }

  private boolean assignSample(final int[][] assigned, List<ClusterStats> targets, int c, PowerData d, int s, Vec3 sample) {
    int tIndex = nearestTargetIndex(targets, sample);
    double volume = beamVolume(d, s);
    targets.get(tIndex).accumulate(sample, (float) volume);

    if (settings.colorClusters.getBooleanValue()) {
      // Optionally overwrites the echo level with a distinct value per target, -20 for target 0,
      // -24 for target 1 and so on, so clusters show as separate levels in the output.
      d.getLogSv()[s] = -20 - 4 * tIndex;
      d.setLogSv(d.getLogSv());
    }

    // A change is reported only when the sample moves to a different target than on the previous
    // pass.
    if (assigned[c - 1][s] != tIndex + 1) {
      assigned[c - 1][s] = tIndex + 1;
      return true;
    } else {
      return false;
    }
  }

  private static int closestIndex(Vec3[] diffs) {
    // Returns -1 for an empty array; the strict comparison keeps the first of equal distances.
    int r = -1;
    double r_len = Double.MAX_VALUE;

    for (int i = 0; i < diffs.length; ++i) {
      if (diffs[i].length() < r_len) {
        r_len = diffs[i].length();
        r = i;
      }
    }

    return r;
  }

  private static double beamVolume(PowerData d, int sampleIndex) {
    // Treats the sample as a cylinder slice whose radius grows by tan 1.5 degrees per unit of
    // range, e.g. range 100 and sample distance 0.1 give a radius of about 2.62 and a volume of
    // about 2.15.
    var radius = d.getSampleRange(sampleIndex) * Math.tan(Math.toRadians(1.5));
    return d.getSampleDistance() * (Math.PI * radius * radius);
  }

  private List<ClusterStats> createTargets(Ping p, PingBeamMask pingBeamMask, int clusterCount) {
    List<ClusterStats> r = new ArrayList<>(clusterCount);

    for (int i = 0; i < clusterCount; i++) {
      // Seeds are random marked samples, so two targets can start at the same point.
      r.add(new ClusterStats(randomBeamPosition(p, pingBeamMask)));
    }

    return r;
  }

  @Override
  protected @Nullable Ping generateOutput() {
    Ping newPing = inputPing();

    // on the first call a second ping is read ahead, so output lags input by one ping
    if (newPing != null) {
      // Normal case: the expiry pass inside processPing attaches closed histories to previousPing
      // before it is returned.
      if (previousPing != null) {
        processPing(newPing);
      } else {
        previousPing = newPing;
        // First call: process the first ping, then read and process a second, so the first is
        // returned with the histories that the second closed.
        processPing(previousPing);
        newPing = inputPing();

        if (newPing != null) {
          processPing(newPing);
        }
      }
    }

    if (newPing == null && previousPing != null) {
      // At end of input, every history whose latest date differs from Long.MIN_VALUE is closed
      // onto the last ping, followed by the list of dates that received histories.
      expireClusters(previousPing, Long.MIN_VALUE);
      previousPing.add(new NtDatesTocDatagram(previousPing.getNTDate(), Utils.toLongs(savedTimes)));
    }

    // Return the held-back ping and keep the new one, null at end of input, for the next call.
    Ping r = previousPing;
    previousPing = newPing;
    return r;
  }

}
