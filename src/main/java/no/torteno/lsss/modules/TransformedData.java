package no.torteno.lsss.modules;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;

/**
 * Display data computed in the pixels of its host at the time it was computed: it is drawn through the
 * change of the host's transform since then, so that it follows pans and zooms until it is recomputed.
 */
public abstract class TransformedData extends OverlayDisplayData {

	private final OverlayHostModule host;
	private final AffineTransform computedUnder;

	protected TransformedData(BaseOverlay<?> overlay) {
		this.host = overlay.getHost();
		this.computedUnder = host.getTransform();
	}

	@Override
	public final void draw(Graphics2D g) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			AffineTransform change = host.getTransform();
			change.concatenate(computedUnder.createInverse());
			g2.transform(change);
		} catch (NoninvertibleTransformException ex) {
			// drawn as computed
		}
		transformedDraw(g2);
		g2.dispose();
	}

	/** Draws in the pixels of the time the data was computed. */
	protected abstract void transformedDraw(Graphics2D g);
}
