package no.torteno.korona.data.ping;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.korona.data.ping.items.PingItem;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;

import org.jspecify.annotations.Nullable;

/**
 * The configuration items that all pings of a segment share: the raw file configuration (CON0) first,
 * then others such as CON1 geometry or the module setup (CDS0).
 */
public final class PingConfiguration {

	private final List<PingItem> items;

	public PingConfiguration(List<? extends PingItem> items) {
		this.items = new ArrayList<>(items);
		if (getConfigurationItem(RawFileConfiguration.class) == null) {
			throw new IllegalArgumentException("A ping configuration needs a raw file configuration");
		}
	}

	public PingConfiguration(RawFileConfiguration rawFileConfiguration) {
		this(List.of(rawFileConfiguration));
	}

	public RawFileConfiguration getRawFileConfiguration() {
		RawFileConfiguration result = getConfigurationItem(RawFileConfiguration.class);
		assert result != null;
		return result;
	}

	/** The items; the list may be changed. */
	public List<PingItem> getConfigurationItems() {
		return items;
	}

	public <T> Stream<T> getConfigurationItems(Class<T> type) {
		return items.stream().filter(type::isInstance).map(type::cast);
	}

	public <T> @Nullable T getConfigurationItem(Class<T> type) {
		return getConfigurationItems(type).findFirst().orElse(null);
	}

	/** A configuration with a copy of the raw file configuration, to be changed, and the other items themselves. */
	public PingConfiguration createCopy() {
		return new PingConfiguration(items.stream().map(i -> i instanceof RawFileConfiguration ? i.makeCopy() : i).toList());
	}
}
