/*
 * Builds a fixed set of school aspect groups and exposes them as a configurable tree with an
 * all-ping branch and a per-ping branch. The constructor creates five mask processor groups and
 * six ping processor groups. It then asks each group for its excluded container and its own
 * container, and keeps only the containers that have sub-configurables. groupContainers wraps a
 * pair of lists in AllPing and PerPing containers and drops an empty side. It serves three views:
 * the groups themselves, their items and their details.
 */
package no.torteno.promus.lsss.school.aspects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import no.torteno.promus.lsss.school.aspects.distribution.DistributionAspectFactory;
import no.torteno.promus.lsss.school.aspects.distribution.DistributionStatisticsFactory;
import no.torteno.promus.lsss.holes.HolesConfiguration;
import no.torteno.promus.lsss.holes.HolesDefinition;
import no.torteno.promus.lsss.morphology.MorphologyConfiguration;
import no.torteno.promus.lsss.morphology.MorphologyModule;
import no.torteno.promus.lsss.movement.MovementModule;
import no.torteno.promus.lsss.nuclei.NucleiModule;
import no.torteno.promus.lsss.nuclei.NucleiSettings;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.position.PositionSettings;
import no.torteno.promus.lsss.semivariance.SemivarianceSettings;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.ConfigurableContainer;
import no.torteno.tools.parameter.Name;

/**
 * Groups the school aspects into all-ping and per-ping containers.
 */
public final class SchoolAspects extends Configurable {

    /**
     * Groups applied over all pings of a school; this list is immutable and built once in the
     * constructor.
     */
    private final List<MaskProcessorGroup> schoolAspects;
    /**
     * Groups applied to each ping; countEnabled counts only this list.
     */
    private final List<PingProcessorGroup> pingAspects;

    // Non-empty item configurables of the aspects
    private final List<Configurable> allPingItems = new ArrayList<>();
    private final List<Configurable> perPingItems = new ArrayList<>();

    // Non-empty detail configurables of the aspects
    private final List<Configurable> allPingDetails = new ArrayList<>();
    private final List<Configurable> perPingDetails = new ArrayList<>();

    /**
     * The geometry settings reach only NucleiSettings and HolesConfiguration.
     */
    public SchoolAspects(GeometrySettings geometrySettings) {
        super(new Name("SchoolAspects", "School aspects"));

        this.schoolAspects = List.of(
            new MorphologyConfiguration(),
            new NucleiModule(),
            new HolesDefinition(),
            new DistributionAspectFactory(),
            new MovementModule()
        );

        this.pingAspects = List.of(
            new MorphologyModule(),
            new PositionSettings(),
            new DistributionStatisticsFactory(),
            new SemivarianceSettings(),
            new NucleiSettings(geometrySettings),
            new HolesConfiguration(geometrySettings)
        );

        // Each group adds at most one item container and one detail container, and empty ones are
        // skipped so they never show up in getItems or getDetails.
        for (var aspect : this.schoolAspects) {
            var items = aspect.toExcludedContainer();
            if (!items.getSubConfigurables().isEmpty()) {
                this.allPingItems.add(items);
            }
            var details = aspect.toOwnContainer();
            if (!details.getSubConfigurables().isEmpty()) {
                this.allPingDetails.add(details);
            }
        }

        // Same filtering as above, but the results go to the per-ping lists.
        for (var aspect : this.pingAspects) {
            var items = aspect.toExcludedContainer();
            if (!items.getSubConfigurables().isEmpty()) {
                this.perPingItems.add(items);
            }
            var details = aspect.toOwnContainer();
            if (!details.getSubConfigurables().isEmpty()) {
                this.perPingDetails.add(details);
            }
        }
    }

    public List<MaskProcessorGroup> getSchoolAspects() {
        return this.schoolAspects;
    }

    public List<PingProcessorGroup> getPingAspects() {
        return this.pingAspects;
    }

    /**
     * Counts ping aspects only; with includeDisabled true it returns 6, the size of pingAspects,
     * whatever their enabled state.
     */
    public int countEnabled(boolean includeDisabled) {
        int count = 0;
        for (var item : this.pingAspects) {
            if (item.isEnabled() || includeDisabled) {
                count++;
            }
        }
        return count;
    }

    /**
     * Builds a new list on each call with zero, one or two containers, always AllPing before
     * PerPing; for example, an empty allPing with a non-empty perPing gives just PerPing.
     */
    private static Collection<? extends Configurable> groupContainers(
        List<? extends Configurable> allPing, List<? extends Configurable> perPing) {
        List<Configurable> containers = new ArrayList<>();
        if (!allPing.isEmpty()) {
            containers.add(new ConfigurableContainer(new Name("AllPing", "All ping"), allPing));
        }
        if (!perPing.isEmpty()) {
            containers.add(new ConfigurableContainer(new Name("PerPing", "Per ping"), perPing));
        }
        return containers;
    }

    @Override
    public Collection<? extends Configurable> getSubConfigurables() {
        // Both aspect lists are fixed and non-empty, so this view always has both the AllPing and
        // the PerPing container.
        return groupContainers(this.schoolAspects, this.pingAspects);
    }

    public Collection<? extends Configurable> getItems() {
        return groupContainers(this.allPingItems, this.perPingItems);
    }

    public Collection<? extends Configurable> getDetails() {
        return groupContainers(this.allPingDetails, this.perPingDetails);
    }
}
