package no.torteno.lsss.framework;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * The counters of a survey that all plugins share: the number of the next object stored in the database.
 */
public final class WorkData {

	private int nextObjectNumber = 1;

	/** A new object number, never given before in the survey. */
	public synchronized int nextObjectNumber() {
		return nextObjectNumber++;
	}

	/** Makes sure that numbers up to {@code usedNumber} are not given again. */
	public synchronized void possiblyAdjustObjectNumber(int usedNumber) {
		nextObjectNumber = Math.max(nextObjectNumber, usedNumber + 1);
	}

	public synchronized Element toXml() {
		Element root = DocumentHelper.createElement("workData");
		root.addElement("nextObjectNumber").setText(Integer.toString(nextObjectNumber));
		return root;
	}

	public synchronized void fromXml(Element root) {
		String next = root.elementTextTrim("nextObjectNumber");
		nextObjectNumber = next == null ? 1 : Integer.parseInt(next);
	}
}
