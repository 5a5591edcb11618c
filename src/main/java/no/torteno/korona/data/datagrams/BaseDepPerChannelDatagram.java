/*
 * Adds no fields, so a per-channel depth uses the same two-float body and marks it as a
 * PerChannelDatagram.
 */
package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * A detected bottom depth of one channel.
 */
public abstract class BaseDepPerChannelDatagram extends BaseDepDatagram implements PerChannelDatagram {

	protected BaseDepPerChannelDatagram(long ntDate) {
		super(ntDate);
	}

	protected BaseDepPerChannelDatagram(long ntDate, ByteBuffer buffer) {
		super(ntDate, buffer);
	}
}
