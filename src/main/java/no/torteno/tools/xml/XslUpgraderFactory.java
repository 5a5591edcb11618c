package no.torteno.tools.xml;

import java.net.URL;
import java.util.function.UnaryOperator;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import no.torteno.tools.upgrade.UpgraderFactory;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.DocumentResult;
import org.dom4j.io.DocumentSource;
import org.jspecify.annotations.Nullable;

/**
 * Upgrade steps of XML data: the stylesheet {@code <fromVersion>.xsl} of a resource folder turns a root element of
 * that version into one of the next version.
 */
public final class XslUpgraderFactory implements UpgraderFactory<Element> {

	private final String resourceDir;

	/** @param resourceDir the resource folder of the stylesheets */
	public XslUpgraderFactory(String resourceDir) {
		this.resourceDir = resourceDir;
	}

	@Override
	public @Nullable UnaryOperator<Element> createUpgrader(String fromVersion) {
		URL xsl = getClass().getClassLoader().getResource(resourceDir + "/" + fromVersion + ".xsl");
		if (xsl == null)
			return null;
		return root -> {
			try {
				Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl.toString()));
				DocumentResult result = new DocumentResult();
				Document doc = DocumentHelper.createDocument(root.createCopy());
				t.transform(new DocumentSource(doc), result);
				return result.getDocument().getRootElement();
			} catch (TransformerException e) {
				throw new IllegalStateException("Upgrade with " + xsl + " failed: " + e.getMessage(), e);
			}
		};
	}
}
