/*
 * Opens an activated link with GuiUtils.desktopBrowse, parented on the event's source if it is a
 * component; a URL that is not a valid URI gets an error dialog instead.
 */
package no.torteno.tools.swing;

import java.awt.Component;
import java.net.URISyntaxException;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Opens activated links of an HTML pane in the desktop's browser.
 */
public final class StandardHyperlinkListener implements HyperlinkListener {

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e) {
		// Hover enter and exit events are ignored.
		if (e.getEventType() != HyperlinkEvent.EventType.ACTIVATED || e.getURL() == null) {
			return;
		}
		Component source = e.getSource() instanceof Component c ? c : null;
		try {
			GuiUtils.desktopBrowse(e.getURL().toURI(), source);
		} catch (URISyntaxException ex) {
			GuiUtils.showErrorDialog(source, "Bad link " + e.getURL(), ex);
		}
	}
}
