package no.torteno.lsss.util.phantom.echogram;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.EchogramSelection;
import no.torteno.korona.util.echogram.EchogramPingSettings;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.echogram.EchogramHostModule;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.swing.ViewHolder;

/**
 * A phantom echogram below the echogram of LSSS: the echogram of one channel of a plugin's phantom data over
 * the same time, with the overlays that the plugin registers on it.
 */
public abstract class BasePhantomEchogramModule extends EchogramHostModule {

	private final PhantomEchogramSettings settings;

	protected BasePhantomEchogramModule(ModuleInfo<?> info, PhantomEchogramSettings settings) {
		super(info, "Phantom", 0, 300);
		this.settings = settings;
	}

	@Override
	public abstract ViewHolder<? extends BasePhantomEchogramView> getViewHolder();

	/** The folder of the phantom files. */
	protected abstract FileParameter getPhantomDirParameter();

	/** Selects the plugin's ping at {@code ntDate} [plugin time]. */
	public abstract void setSelectedPhantomNTDate(long ntDate);

	/** Passes a rectangle drawn in the phantom echogram to the plugin. */
	public abstract void doEchogramSelection(EchogramSelection selection);

	public PhantomEchogramSettings getPhantomEchogramSettings() {
		return settings;
	}

	@Override
	public boolean isConfigurable() {
		return true;
	}

	@Override
	public List<? extends BaseParameter<?>> getParameters() {
		return List.of(settings.channel, topDepth, bottomDepth, getPhantomDirParameter());
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(settings.getChangeManager(), getAreaChanges());
		registry.add(topDepth, getAreaChanges());
		registry.add(bottomDepth, getAreaChanges());
		registry.add(getAreaChanges(), this::repaint);
	}

	/** Tells when the pings, the depths or the size shown change. */
	public ChangeManager getEchogramAreaChangeManager() {
		return getAreaChanges();
	}

	public EchogramPingSettings getPingSettings() {
		settings.setWidth(getWidth());
		return settings.getEchogramPingSettings();
	}

	/** From (NT date in seconds, depth) to pixels. */
	@Override
	public AffineTransform getTransform() {
		EchogramPingSettings ps = getPingSettings();
		PingRange range = ps.getPingRange();
		double seconds = range.isEmpty() ? 1 : Math.max(1e-3, (range.end().getNTDate() - range.begin().getNTDate()) / 1e7);
		float top = topDepth.getFloatValue();
		float span = Math.max(1e-3f, bottomDepth.getFloatValue() - top);
		AffineTransform t = AffineTransform.getScaleInstance(getWidth() / seconds, getHeight() / span);
		t.translate(range.isEmpty() ? 0 : -range.begin().getNTDate() / 1e7, -top);
		return t;
	}

	@Override
	protected void paintBackground(Graphics2D g, int width, int height) {
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
	}
}
