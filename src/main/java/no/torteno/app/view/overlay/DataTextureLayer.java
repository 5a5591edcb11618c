package no.torteno.app.view.overlay;

import com.jogamp.opengl.GL2;

import java.util.List;

import no.torteno.app.view.MapViewModel;
import no.torteno.korona.viewer.coloring.ColorConverterContainer;
import no.torteno.overlay.AbstractView2D;
import no.torteno.overlay.ColormapLayer;
import no.torteno.overlay.ViewLayer;
import no.torteno.profos.data.FloatGrid;
import no.torteno.profos.data.Ping;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.jogl.texture.Texture1DInt;
import no.torteno.tools.jogl.texture.Texture2DByte;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.range.FloatRange;

/**
 * Draws the preprocessed values of the view's current ping in its sector, coloured by the model's colour scale
 * over the Sv range; values below the shown range, and missing values, are left out.
 */
public final class DataTextureLayer extends ViewLayer {

	// Colour entries over the whole range; the byte 255 is transparent.
	private static final int COLORS = 255;

	private final Texture2DByte data = new Texture2DByte();
	private final Texture1DInt colors = new Texture1DInt();
	private final ColormapLayer displayer = new ColormapLayer(data, colors);

	public DataTextureLayer(AbstractView2D view, Name name) {
		super(view, name);
		ColorConverterContainer converters = view.getEngine().getColorConverters();
		// A colour change also rebuilds the bytes, because both depend on the Sv maximum range.
		Listener colorsChanged = () -> {
			updateColors();
			updateData();
		};
		converters.getChangeManager().addListener(colorsChanged);
		converters.getSV().getSettings().getChangeManager().addListener(colorsChanged);
		// A new ping only needs new bytes. The colour table is unchanged.
		view.getDataChanges().addListener((Listener) this::updateData);
		// The colour table is built once here. The data waits for the first ping.
		updateColors();
	}

	@Override
	public void init(GL2 gl, List<JoglDisposable> disposables) {
		displayer.init(gl, disposables);
	}

	@Override
	protected void draw(GL2 gl) {
		displayer.draw(gl, getView());
	}

	private FloatRange range() {
		return getViewEngine().getColorConverters().getSV().getSettings().getMaxRange();
	}

	private void updateColors() {
		MapViewModel engine = getViewEngine();
		FloatRange range = range();
		FloatRange shown = engine.getColorConverters().getSV().getSettings().getEffectiveRange();
		int[] argb = new int[COLORS];
		for (int i = 0; i < COLORS; i++) {
			// Each entry takes the colour of the value at the centre of its bin. For a range from
			// -100 to 0, entry 0 is coloured for about -99.8.
			float value = range.min() + (i + 0.5f) * range.getSize() / COLORS;
			// Entries below the shown minimum get alpha 0. All others are forced opaque.
			argb[i] = value < shown.min() ? 0 : 0xff000000 | engine.getColorConverters().getColorConverter().getRGB(value);
		}
		colors.setData(argb);
		repaint();
	}

	private void updateData() {
		Ping frame = getFrame();
		// With no ping, the previous texture stays.
		if (frame == null) {
			return;
		}
		FloatGrid values = frame.getGrid().getValues();
		int beams = values.getRowCount();
		// An empty grid gives 0 samples without reading its column count.
		int samples = beams > 0 ? values.getColumnCount() : 0;
		FloatRange range = range();
		// The array is row major with one byte per value: beam b, sample s is at b * samples + s.
		byte[] bytes = new byte[beams * samples];
		for (int b = 0; b < beams; b++) {
			float[] beam = values.getRow(b);
			for (int s = 0; s < samples; s++) {
				float v = beam[s];
				// NaN and negative infinity map to the transparent byte 255. Other values are
				// binned and clamped to 0..254. For the range -100 to 0, -50 gives 127, and
				// anything above 0 gives 254.
				int index = Float.isNaN(v) || v == Float.NEGATIVE_INFINITY ? COLORS
						: Math.clamp((int) ((v - range.min()) / range.getSize() * COLORS), 0, COLORS - 1);
				bytes[b * samples + s] = (byte) index;
			}
		}
		data.setData(bytes, beams, samples);
		repaint();
	}
}
