package no.privenix.seat.grid;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;

/**
 * The categorization of the samples of one channel of a ping (CAT0): the acoustic categories, by number and name,
 * and the category number of each sample, -1 where a sample has none.
 */
public final class CategoryDatagram extends DatagramPingItem implements PerChannelDatagram {
	/**
	 * Datagrams tagged CAT0 are read through the private ByteBuffer constructor.
	 */
	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("CAT0", CategoryDatagram::new);

	private final short channel;
	private final List<Category> categories;
	private final short[] sampleCategories;

	public CategoryDatagram(final long ntDate, final int channel, final List<Category> categories,
			final short[] sampleCategories) {
		super(ntDate);
		// Stored as a short, so a channel outside the short range wraps.
		this.channel = (short) channel;
		this.categories = List.copyOf(categories);
		// The array is kept as given, so later changes by the caller show through.
		this.sampleCategories = sampleCategories;
	}

	/**
	 * The read order must match write: channel, category count, then number and name per category,
	 * then sample count and the samples.
	 */
	private CategoryDatagram(final long ntDate, final ByteBuffer buffer) {
		super(ntDate);
		channel = buffer.getShort();
		final List<Category> read = new ArrayList<>();
		for (int i = buffer.getShort(); i > 0; i--) {
			read.add(new Category(buffer.getShort(), ByteBufferUtils.readString(buffer)));
		}
		categories = List.copyOf(read);
		sampleCategories = new short[buffer.getInt()];
		// The samples are read as shorts in the buffer's byte order.
		buffer.asShortBuffer().get(sampleCategories);
	}

	@Override
	public void write(final ByteBuffer buffer) {
		buffer.putShort(channel).putShort((short) categories.size());
		for (final Category category : categories) {
			// Category numbers are written as shorts, so numbers above 32767 wrap.
			buffer.putShort((short) category.getNumber());
			ByteBufferUtils.writeString(buffer, category.getName());
		}
		buffer.putInt(sampleCategories.length);
		for (final short category : sampleCategories) {
			buffer.putShort(category);
		}
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	@Override
	public int getChannel() {
		return channel;
	}

	public List<Category> getCategories() {
		return categories;
	}

	/** The category number of each sample of the channel, -1 for none. */
	public short[] getSampleCategories() {
		return sampleCategories;
	}

	/** An acoustic category: its number and name. */
	public static final class Category {
		private final int number;
		private final String name;

		public Category(final int number, final String name) {
			this.number = number;
			this.name = name;
		}

		public int getNumber() {
			return number;
		}

		public String getName() {
			return name;
		}
	}
}
