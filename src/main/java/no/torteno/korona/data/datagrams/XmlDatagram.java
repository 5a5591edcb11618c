package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;

/**
 * A datagram whose body is an XML document.
 */
public abstract class XmlDatagram extends DatagramPingItem {

	private final String text;

	protected XmlDatagram(long ntDate, String text) {
		super(ntDate);
		this.text = text;
	}

	/** Reads the XML text of the body, up to a closing zero byte if there is one. */
	protected XmlDatagram(long ntDate, ByteBuffer buffer) {
		super(ntDate);
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		int end = 0;
		while (end < bytes.length && bytes[end] != 0) {
			end++;
		}
		text = new String(bytes, 0, end, StandardCharsets.UTF_8);
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.put(text.getBytes(StandardCharsets.UTF_8));
	}

	/** The parsed body. */
	public Document getDocument() {
		try {
			return DocumentHelper.parseText(text);
		} catch (DocumentException ex) {
			throw new DatagramFormatException("Invalid XML in " + getDatagramType() + " datagram: " + ex.getMessage(), ex);
		}
	}
}
