/*
 * Keeps a float texture of sample values and a byte texture of colors for the current ping. They
 * are rebuilt on the interpretation observing executor whenever the ping source, exclusions,
 * schools, selection or layers change. A marker event with code 100 for the current cell also
 * triggers a rebuild. Updates are coalesced through one listener, and the change manager is
 * notified after every rebuild. A shareable GL2 context is created once at construction, and
 * release destroys it.
 */
package no.torteno.promus.lsss.engine.volume;

import com.jogamp.opengl.GLContext;

import java.util.function.Consumer;
import java.util.logging.Level;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.core.render.ColorSource;
import no.torteno.promus.core.render.VolumeSampler;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.lsss.engine.ping.PingSelection;
import no.torteno.promus.lsss.interpretation.model.MarkerEvent;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.JoglUtils;
import no.torteno.tools.jogl.texture.Texture3DByte;
import no.torteno.tools.jogl.texture.Texture3DFloat;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.FloatRange;

import org.jspecify.annotations.Nullable;

/**
 * Class for keeping and managing textures.
 *
 */
public final class VolumeTextures {

    private final ChangeManager changes = new ChangeManager();

    private final GrowthContext data;
    private final PingExclusion exclusion;
    private final TransferFunction transferFunction;

    private final Listener listener;

    private final Texture3DFloat floatTexture = new Texture3DFloat();
    private final Texture3DByte byteTexture = new Texture3DByte();
    /**
     * Null during test runs or when creating the context threw an Error.
     */
    private final @Nullable GLContext glContext;

    public VolumeTextures(LSSS lsss, PingSelection pingSource, GrowthContext data,
        PingExclusion exclusion, TransferFunction transferFunction) {
        this.glContext = createContext();
        this.data = data;
        this.exclusion = exclusion;
        this.transferFunction = transferFunction;

        var observingExecutor = lsss.getInterpretationSettings()
            .getObservingExecutor();

        // Coalescing means several quick triggers lead to fewer rebuilds, each of which reads the
        // ping that is current when it runs.
        this.listener = Listeners.coalescingInExecutor(observingExecutor, () -> {
            updateFromPing(pingSource.getPing());
        });

        // Update when a marker event with code 100 arrives for the current cell
        data.getMarkerEvents().addListener((Consumer<MarkerEvent>) event -> {
            // Events for other cells, or with any other code, are ignored.
            if (event.getCell().equals(data.getCurrentCell()) && event.getCode() == 100) {
                listener.listen();
            }
        });

        listener.addTo(pingSource.getObservable(), exclusion.getChangeManager(),
            data.getSchoolChanges(), data.getSelectionChanges(), data.getLayerChanges());
    }

    public void release() {
        if (glContext != null) {
            // Release only destroys the context when one was created.
            glContext.destroy();
        }
    }

    private static @Nullable GLContext createContext() {
        if (Utils.isTestRun()) {
            return null;
        }
        try {
            return JoglUtils.createSharableContext("GL2");
        } catch (Error e) {
            Log.global.log(Level.WARNING, "Error creating GL context", e);
            return null;
        }
    }

    public @Nullable GLContext getContext() {
        return glContext;
    }

    public void refresh() {
        listener.listen();
    }

    private void updateFromPing(@Nullable Ping ping) {
        ContinuousVariableSettings settings = transferFunction.getColorConverterContainer().getSV()
            .getSettings();
        // A missing ping, an excluded ping, or a ping without a beam-grid configuration all lead
        // to cleared textures.
        if (ping == null || exclusion.isExcluded(ping.getPingIndex())) {
            clearTextures();
        } else {
            BeamGridPingItem config = ping.getPingConfiguration().getConfigurationItem(
                BeamGridPingItem.class);
            if (config == null) {
                clearTextures();
            } else {
                ColorSource colorSource = data.getColorSource(ping);
                fillTextures(config, ping, settings.getMaxRange(), colorSource);
            }
        }
        // Runs after both the fill and the clear paths, so listeners are told even when the
        // textures were only cleared.
        changes.notifyListeners();
    }

    private void fillTextures(BeamGridPingItem config, Ping ping, FloatRange maxRange,
        ColorSource colorSource) {
        // Vertical extent in samples. For example, a minimum offset of 10 and a maximum index of
        // 250 gives 240 samples starting at 10.
        int yCount = DataUtils.getMaxIndex(ping) - DataUtils.getMinOffset(ping);
        // A zero or negative extent has nothing to sample, so the textures are cleared instead.
        if (yCount > 0) {
            int offset = DataUtils.getMinOffset(ping);
            float[] sv = VolumeSampler.sampleValues(config, ping, yCount, maxRange, offset);
            // The float and byte textures share the same dimensions: beams per row by row count by
            // yCount, starting at the offset.
            floatTexture.setData(sv, config.getBeamsPerRow(), config.getRowCount(), yCount, offset);
            byte[] typeValues = VolumeSampler.sampleColors(config, ping, yCount, colorSource, offset);
            byteTexture.setData(typeValues, config.getBeamsPerRow(), config.getRowCount(), yCount, offset);
        } else {
            clearTextures();
        }
    }

    private void clearTextures() {
        // A single zero sample in a 1x1x1 texture at offset 0 stands in for no data.
        floatTexture.setData(new float[1], 1, 1, 1, 0);
    }

    public Texture3DFloat getFloatTexture() {
        return floatTexture;
    }

    public Texture3DByte getByteTexture() {
        return byteTexture;
    }

    public ChangeManager getChanges() {
        return changes;
    }

}
