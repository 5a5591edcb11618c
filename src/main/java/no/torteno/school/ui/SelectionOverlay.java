/*
 * Shades the cells covered by the model's segment data on the current ping with a translucent mask
 * texture. It then outlines each school's mask on that ping, in white for unselected schools and
 * in green for selected ones. Changes to the model, its schools or its selection, and each new
 * ping, notify one listener that runs refresh through Exec.FORK_JOIN_POOL. refresh rebuilds the
 * byte mask and repaints, and draw blends the texture, then strokes the outlines from the model's
 * current state.
 */
package no.torteno.school.ui;

import com.jogamp.opengl.GL2;

import java.awt.Color;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.app.view.BeamGeometry;
import no.torteno.app.view.PlotColors;
import no.torteno.overlay.ColormapLayer;
import no.torteno.overlay.ViewLayer;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.Listeners;
import no.torteno.tools.parameter.Name;
import no.privenix.lsss.api.util.observing.Observable;

import org.jspecify.annotations.Nullable;

/**
 * Rasterizes the model's segment data for the current ping into a mask
 * texture blended over the view, and outlines the schools, drawing the
 * selected ones last. The mask is rebuilt when the ping, the model or the
 * selection changes.
 */
public final class SelectionOverlay extends ViewLayer {

    private final SchoolManager model;
    private final Texture2DByte maskTexture = new Texture2DByte();
    private final Texture1DInt paletteTexture = new Texture1DInt();
    private final ColormapLayer textureRenderer;
    /**
     * Current ping, or null when the view shows none; set by the data-change listener and read by
     * both draw and rebuildMask.
     */
    private @Nullable Ping data;

    public SelectionOverlay(EditContext context, Name name) {
        super(context.getMapView(), name);
        textureRenderer = new ColormapLayer(maskTexture, paletteTexture);
        this.model = context.getModel();

        Listener refreshListener = Listeners.coalescingInExecutor(Exec.FORK_JOIN_POOL, this::refresh);
        refreshListener.addTo(new Observable[] {
            model.getChanges(),
            model.getSchoolChanges(),
            model.getSelection().getChanges()
        });

        // Two-entry palette for the mask texture: the first entry is fully transparent and the
        // second is white with partial alpha, which gives the overlay its translucent shade.
        int[] colors = new int[] {
            0x00000000,
            new Color(0xFF, 0xFF, 0xFF, 0x99).getRGB()
        };
        paletteTexture.setData(colors);

        // The frame is stored before the listener fires, so the rebuild it triggers works on the
        // new ping.
        getView().getDataChanges().addListener(frame -> {
            data = frame.orElse(null);
            refreshListener.listen();
        });
    }

    @Override
    public void init(GL2 gl, List<JoglDisposable> resources) {
        // The texture renderer's GL resources are set up here, before the first draw.
        textureRenderer.init(gl, resources);
    }

    @Override
    protected void draw(GL2 gl) {
        Ping ping = data;
        if (ping == null) {
            return;
        }
        // Source-alpha blending lets the view's data show through the partly transparent palette
        // color.
        gl.glEnable(GL2.GL_BLEND);
        gl.glBlendFunc(GL2.GL_SRC_ALPHA, GL2.GL_ONE_MINUS_SRC_ALPHA);
        textureRenderer.draw(gl, getView());
        gl.glDisable(GL2.GL_BLEND);
        SonarFile id = ping.getId();
        // Selected schools' masks on this ping are gathered first so the white pass can exclude
        // them by set membership; they are then drawn last in green on top. Schools with no mask
        // on this ping are dropped by the null filter.
        Set<BeamMaskSet> selected = model.getSelection().getSelectedSchools().stream()
            .map(s -> s.getMask().getMask(id))
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
        Stream<BeamMaskSet> masks = model.getSchools().stream()
            .map(s -> s.getMask().getMask(id))
            .filter(Objects::nonNull)
            .filter(Predicate.not(selected::contains));
        gl.glLineWidth(2);
        gl.glColor3f(1, 1, 1);
        BeamDrawer.drawBeams(gl, ping, masks);
        PlotColors.setGreenColor(gl);
        BeamDrawer.drawBeams(gl, ping, selected.stream());
    }

    private void refresh() {
        // The mask is rebuilt before repaint so the next draw uses the new texture data.
        rebuildMask();
        repaint();
    }

    private void rebuildMask() {
        Ping d = this.data;
        // With no ping the previous texture is left as it is; draw returns early in that case
        // anyway.
        if (d == null) {
            return;
        }
        int rows = d.getGrid().getRowCount();
        int columns = d.getGrid().getColumnCount();
        // One byte per grid cell: for example, 100 rows by 64 columns gives 6400 bytes. All start
        // at zero, and each segment mask streamed for this ping writes -1 into the cells it
        // covers.
        byte[] mask = new byte[rows * columns];
        model.streamSegmentData(d.getId()).forEach(m -> BeamGeometry.fillBytes(m, mask, (byte) -1));
        maskTexture.setData(mask, rows, columns);
    }
}
