package no.torteno.korona.data.ping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.Dep0Datagram;
import no.torteno.korona.data.datagrams.PerChannelDatagram;
import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.channel.BroadbandData;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * The items of one ping under the configuration they were recorded with. There is at most one channel data
 * item per channel: adding one replaces the item of its channel.
 */
public class PingData {

	private final PingConfiguration pingConfiguration;
	private final List<PingItem> items = new ArrayList<>();
	/** The channel data by channel (element {@code i} is channel {@code i + 1}), built on first use after a change. */
	private volatile @Nullable ChannelData @Nullable [] byChannel;

	public PingData(PingConfiguration pingConfiguration) {
		this.pingConfiguration = pingConfiguration;
	}

	public PingConfiguration getPingConfiguration() {
		return pingConfiguration;
	}

	public RawFileConfiguration getRawFileConfiguration() {
		return pingConfiguration.getRawFileConfiguration();
	}

	public void add(PingItem item) {
		if (item instanceof ChannelData data) {
			items.removeIf(i -> i instanceof ChannelData c && c.getChannel() == data.getChannel());
			data.setPingConfiguration(pingConfiguration);
		}
		items.add(item);
		byChannel = null;
	}

	public void addAll(Collection<? extends PingItem> newItems) {
		newItems.forEach(this::add);
	}

	public void remove(PingItem item) {
		items.remove(item);
		byChannel = null;
	}

	public void removeAll(Class<?> type) {
		items.removeIf(type::isInstance);
		byChannel = null;
	}

	/** The items, in the order they were added. */
	public List<PingItem> getPingItems() {
		return Collections.unmodifiableList(items);
	}

	public <T> Stream<T> getPingItems(Class<T> type) {
		return items.stream().filter(type::isInstance).map(type::cast);
	}

	public <T> @Nullable T getPingItem(Class<T> type) {
		return getPingItems(type).findFirst().orElse(null);
	}

	/** The item of {@code type} that is a per-channel datagram of {@code channel}. */
	public <T> @Nullable T getPerChannelDatagram(Class<T> type, int channel) {
		return getPingItems(type)
				.filter(i -> i instanceof PerChannelDatagram p && p.getChannel() == channel)
				.findFirst().orElse(null);
	}

	public @Nullable ChannelData getChannelData(int channel) {
		if (channel < 1) {
			return getPingItems(ChannelData.class).filter(c -> c.getChannel() == channel).findFirst().orElse(null);
		}
		@Nullable ChannelData[] index = channelIndex();
		return channel <= index.length ? index[channel - 1] : null;
	}

	/** Channel data by channel: element {@code i} is channel {@code i + 1}, null where it has none. */
	public @Nullable ChannelData[] getChannelDatas() {
		@Nullable ChannelData[] index = channelIndex();
		return Arrays.copyOf(index, Math.max(index.length, getRawFileConfiguration().getTransducerCount()));
	}

	private @Nullable ChannelData[] channelIndex() {
		@Nullable ChannelData[] index = byChannel;
		if (index == null) {
			int count = getPingItems(ChannelData.class).mapToInt(ChannelData::getChannel).max().orElse(0);
			@Nullable ChannelData[] result = new ChannelData[Math.max(count, 0)];
			getPingItems(ChannelData.class).filter(c -> c.getChannel() >= 1).forEach(c -> result[c.getChannel() - 1] = c);
			byChannel = index = result;
		}
		return index;
	}

	public Stream<ChannelData> getNonNullChannelDatas() {
		return Stream.of(getChannelDatas()).filter(Objects::nonNull);
	}

	public @Nullable ChannelData getNonNullChannelData() {
		return getNonNullChannelDatas().findFirst().orElse(null);
	}

	public @Nullable PowerData getPowerData(int channel) {
		ChannelData data = getChannelData(channel);
		return data != null ? data.getPowerData() : null;
	}

	public Stream<PowerData> getNonNullPowerDatas() {
		return getNonNullChannelDatas().map(ChannelData::getPowerData).filter(Objects::nonNull);
	}

	public @Nullable PowerData getNonNullPowerData() {
		return getNonNullPowerDatas().findFirst().orElse(null);
	}

	public @Nullable BroadbandData getBroadbandData(int channel) {
		return getChannelData(channel) instanceof BroadbandData b ? b : null;
	}

	/** The largest range (m) that the samples of a channel reach. */
	public float getDataRange() {
		return (float) getNonNullChannelDatas().mapToDouble(ChannelData::getMaxRange).max().orElse(0);
	}

	public @Nullable Bot0Datagram getBot0Datagram() {
		return getPingItem(Bot0Datagram.class);
	}

	public @Nullable Dep0Datagram getDep0Datagram() {
		return getPingItem(Dep0Datagram.class);
	}
}
