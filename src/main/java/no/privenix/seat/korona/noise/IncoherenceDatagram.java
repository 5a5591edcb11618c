package no.privenix.seat.korona.noise;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.PerChannelDatagram;

/**
 * The incoherence of one channel of a ping (INC0): the root of the squared difference of its noise profile from
 * the previous ping's, relative to the energy of the smoothed profile; 0 when there is no previous ping to compare.
 */
public final class IncoherenceDatagram extends DatagramPingItem implements PerChannelDatagram {
  /**
   * Datagrams tagged INC0 are read through the private ByteBuffer constructor.
   */
  public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("INC0", IncoherenceDatagram::new);

  private final short channel;
  private final float incoherence;

  public IncoherenceDatagram(long ntDate, int channel, float incoherence) {
    super(ntDate);
    // Stored as a short to match the two-byte channel in the datagram.
    this.channel = (short) channel;
    this.incoherence = incoherence;
  }

  private IncoherenceDatagram(long ntDate, ByteBuffer buffer) {
    // Java evaluates the arguments left to right, so the channel is read before the float, as
    // write puts them.
    this(ntDate, buffer.getShort(), buffer.getFloat());
  }

  @Override
  public void write(ByteBuffer buffer) {
    buffer.putShort(channel).putFloat(incoherence);
  }

  @Override
  public DatagramType getDatagramType() {
    return DATAGRAM_TYPE;
  }

  @Override
  public int getChannel() {
    return channel;
  }

  public float getIncoherence() {
    return incoherence;
  }
}
