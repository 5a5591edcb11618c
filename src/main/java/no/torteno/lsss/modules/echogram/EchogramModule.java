/*
 * Shows the pings of the interpretation settings' ping range across the width and the depths
 * between the top and bottom depth parameters, over a white background and depth grid that the
 * host draws before its overlays. onEnable sends ping range and depth changes into the same area
 * change manager that a resize notifies, and listeners on that manager repaint and set the ping
 * sampler's column count to the width. getPingSettings keeps a sampled ping placement until the
 * range or width changes. getTransform gives overlays the current mapping from (ping number,
 * depth) to pixels.
 */
package no.torteno.lsss.modules.echogram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.swing.ViewHolder;

import org.jspecify.annotations.Nullable;

/**
 * The echogram: the pings of the interpretation's ping range from left to right, depth downwards, with the
 * overlays that plugins register on it drawn over the depth grid.
 */
public class EchogramModule extends EchogramHostModule {

	private final ViewHolder<HostView> viewHolder = new ViewHolder<>(() -> new EchogramView(this));
	/**
	 * Built lazily by getPingSettings; null until it is first asked for.
	 */
	private volatile @Nullable EchogramPingSettings pingSettings;

	public EchogramModule(ModuleInfo<?> info) {
		// The whole water column from 0 to 500 m; a subclass passes its own depth range through
		// the protected constructor.
		this(info, 0, 500);
	}

	protected EchogramModule(ModuleInfo<?> info, float top, float bottom) {
		// With an empty prefix the depth parameters are named exactly "TopDepth" and
		// "BottomDepth".
		super(info, "", top, bottom);
	}

	@Override
	public ViewHolder<HostView> getViewHolder() {
		return viewHolder;
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(topDepth, bottomDepth);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// A moved ping range or a new top or bottom depth notifies the area change manager, just
		// as setSize does on a resize.
		registry.add(getInterpretationSettings().getPingRangeChangeManager(), getAreaChanges());
		registry.add(topDepth, getAreaChanges());
		registry.add(bottomDepth, getAreaChanges());
		// These two listen to area changes, so each of those sources leads to one repaint and to
		// resampling for the current width.
		registry.add(getAreaChanges(), this::repaint);
		registry.add(getAreaChanges(), () -> getInterpretationSettings().getPingSampler().setColumns(getWidth()));
	}

	/** Tells when the pings, the depths or the size shown change. */
	public ChangeManager echogramArea() {
		return getAreaChanges();
	}

	public PingRange getPingRange() {
		return getInterpretationSettings().getPingRange();
	}

	/** Where the pings are drawn, as it is now: one sampled ping per pixel column at most. */
	public EchogramPingSettings getPingSettings() {
		PingRange range = getPingRange();
		EchogramPingSettings settings = pingSettings;
		// Resamples only when the range or the width differs from the cached settings; for
		// example, widening the canvas from 800 to 1000 pixels samples again for 1000 columns.
		if (settings == null || !settings.getPingRange().equals(range) || settings.getWidth() != getWidth()) {
			settings = new EchogramPingSettings(range,
					getInterpretationSettings().getPingSampler().sample(range, getWidth()), getWidth());
			pingSettings = settings;
		}
		return settings;
	}

	public Rectangle getBounds() {
		return new Rectangle(0, 0, getWidth(), getHeight());
	}

	/** From (ping number, depth) to pixels. */
	@Override
	public AffineTransform getTransform() {
		PingRange range = getPingRange();
		// At least one ping and a depth span of at least 1e-3 m, so an empty range or equal depths
		// never divide by zero.
		int count = Math.max(1, range.getPingCount());
		float top = topDepth.getFloatValue();
		float span = Math.max(1e-3f, bottomDepth.getFloatValue() - top);
		long first = range.isEmpty() ? 0 : range.begin().getPingNumber();
		// Translation is applied before scaling: with 500 pings from ping 2000, width 1000, depths
		// 0 to 500 m and height 250, ping 2100 at 100 m maps to x = 100 * 2 = 200 and y = 100 *
		// 0.5 = 50.
		AffineTransform t = AffineTransform.getScaleInstance((double) getWidth() / count, getHeight() / span);
		t.translate(-first, -top);
		return t;
	}

	@Override
	protected void paintBackground(Graphics2D g, int width, int height) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		paintDepthGrid(g, width);
		PingRange range = getPingRange();
		g.setColor(Color.DARK_GRAY);
		// The ping count, or a notice when the range is empty, sits at the bottom left.
		g.drawString(range.isEmpty() ? "No echosounder data" : range.getPingCount() + " pings", 2, height - 4);
	}

	/** The echogram's view: its menu has the depth zoom. */
	private static final class EchogramView extends HostView {

		private final EchogramModule module;

		EchogramView(EchogramModule module) {
			super(module);
			this.module = module;
		}

		@Override
		protected javax.swing.JPopupMenu getDefaultPopupMenu(java.awt.Point p) {
			javax.swing.JPopupMenu menu = super.getDefaultPopupMenu(p);
			menu.addSeparator();
			// The zoom items find the echogram to zoom by comparing its depth settings with this
			// module's current ones.
			EchogramModuleUtils.addZoomItems(menu, module.getLSSS(), module.getZSettings());
			return menu;
		}
	}
}
