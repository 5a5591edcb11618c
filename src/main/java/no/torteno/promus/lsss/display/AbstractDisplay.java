/*
 * Keeps a depth range for a display node in step with the depth settings of the selected school,
 * or of the module's default config when no school is selected. attach registers one listener on
 * the echogram, school-selection and config change managers and runs it once. That listener calls
 * setCategory, which moves the subscriptions to the new config's useMaxDepthLimits and depthRange
 * parameters and recomputes the range. refresh notifies the public change manager and repaints the
 * group only when the range actually changes, and subclasses read the package-visible category and
 * range fields when drawing.
 */
package no.torteno.promus.lsss.display;

import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.criteria.GrowParameters;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.FloatRange;
import no.privenix.lsss.api.util.observing.Subscription;

import org.jspecify.annotations.Nullable;

/**
 * Wrapper for engine display node and coordinator for setting changes.
 * <p>
 * Subclasses add their node (or a node containing it) to
 * {@link #getGroup() }.
 */
public abstract class AbstractDisplay {

    private final EngineContext engine;
    private final JoglGroupNode group = new JoglGroupNode();
    private final ChangeManager changes = new ChangeManager();
    /**
     * Null before attach runs, or when there is neither a selected school nor a default config;
     * computeRange then yields FloatRange.ALL.
     */
    @Nullable GrowParameters category;
    FloatRange range = FloatRange.ALL;
    private List<Subscription> subscriptions = List.of();

    AbstractDisplay(EngineContext engine) {
        this.engine = engine;
    }

    public void attach(ListenerRegistry registry, PromusSchoolAnalysisModule schoolModule) {
        Listener changeListener = () -> {
            School active = engine.getSchoolStore().getSelectedSchool();
            setCategory(active != null ? active.getConfig() : schoolModule.getDefaultConfig());
        };
        registry.add(changeListener, List.of(engine.getEchogramInfo().getChangeManager(),
                engine.getSchoolStore().getSelectionChangeManager(),
                schoolModule.getConfigChanges()));
        // Runs once right away so category and range reflect the current state before any change
        // fires.
        changeListener.listen();
    }

    public JoglGroupNode getGroup() {
        return group;
    }

    public ChangeManager getChanges() {
        return changes;
    }

    private void refresh() {
        FloatRange range = computeRange();
        // Returning on an equal range means listeners and the repaint fire only on a real change,
        // so re-applying the same config costs just one computation.
        if (this.range.equals(range)) {
            return;
        }
        this.range = range;
        changes.notifyListeners();
        group.repaint();
    }

    private FloatRange computeRange() {
        if (category == null) {
            return FloatRange.ALL;
        }

        // With max depth limits on, the config's own depthRange is used. Otherwise the depth range
        // of the current ping's file data is used, or ALL when there is no ping index yet.
        if (category.useMaxDepthLimits.getBooleanValue()) {
            return category.depthRange.getValue();
        } else {
            PingIndex index = engine.getEchogramInfo().getPingIndex();
            if (index == null) {
                return FloatRange.ALL;
            }
            return engine.getEchogramState().getFileData().getDepthRange(index);
        }
    }

    private void setCategory(@Nullable GrowParameters config) {
        // Old subscriptions are dropped first so the previously selected config no longer triggers
        // refresh after the switch.
        subscriptions.forEach(Subscription::unsubscribe);
        subscriptions = List.of();
        category = config;
        if (config != null) {
            Listener displayListener = this::refresh;
            subscriptions = List.of(config.useMaxDepthLimits.subscribe(displayListener),
                    config.depthRange.subscribe(displayListener));
        }

        // Also runs for a null config, which resets range to ALL and notifies if it was narrower.
        refresh();
    }
}
