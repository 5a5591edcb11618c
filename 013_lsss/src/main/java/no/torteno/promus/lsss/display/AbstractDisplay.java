package no.torteno.promus.lsss.display;

import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.display.analysis.PromusSchoolAnalysisModule;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.growth.GrowthConfig;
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
    @Nullable GrowthConfig category;
    FloatRange range = FloatRange.ALL;
    private List<Subscription> subscriptions = List.of();

    AbstractDisplay(EngineContext engine) {
        this.engine = engine;
    }

    public void attach(ListenerRegistry registry, PromusSchoolAnalysisModule schoolModule) {
        Listener changeListener = () -> {
            School active = engine.getSchoolStore().getActiveSchool();
            setCategory(active != null ? active.getConfig() : schoolModule.getDefaultConfig());
        };
        registry.add(changeListener, List.of(engine.getEchogramInfo().getChangeManager(),
                engine.getSchoolStore().getActiveSchoolChanges(),
                schoolModule.getConfigChanges()));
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

        if (category.useFixedRange.getBooleanValue()) {
            return category.fixedRange.getValue();
        } else {
            PingIndex index = engine.getEchogramInfo().getCurrentPingIndex();
            if (index == null) {
                return FloatRange.ALL;
            }
            return engine.getEchogramState().getRangeModel().rangeAt(index);
        }
    }

    private void setCategory(@Nullable GrowthConfig config) {
        subscriptions.forEach(Subscription::unsubscribe);
        subscriptions = List.of();
        category = config;
        if (config != null) {
            Listener displayListener = this::refresh;
            subscriptions = List.of(config.useFixedRange.subscribe(displayListener),
                    config.fixedRange.subscribe(displayListener));
        }

        refresh();
    }
}
