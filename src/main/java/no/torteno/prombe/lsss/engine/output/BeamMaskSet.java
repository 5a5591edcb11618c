/*
 * Holds one optional BeamMask per steering beam of a ping, with array slot c serving channel c +
 * 1. A set can be sized from a ping's steering configuration and power data, or read back from the
 * XML that toXml writes. It supports deep copies, lookup by channel, comparison of marked samples
 * and in-place merging of another set. Null slots and empty masks count as the same by isEmpty and
 * hasSameBeams. toXml drops empty masks, so reading it back leaves those slots null.
 */
package no.torteno.prombe.lsss.engine.output;

import java.util.Arrays;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class BeamMaskSet {

	private final @Nullable BeamMask[] masks;

	private BeamMaskSet(@Nullable BeamMask[] masks) {
		this.masks = masks;
	}

	public BeamMaskSet(Ping ping) {
		var config = ping.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
		if (config == null) {
			// A ping without steering configuration gets a set with no beams; any channel lookup
			// on it then throws.
			this.masks = new BeamMask[0];
		} else {
			this.masks = new BeamMask[config.getBeamCount()];
			for (int c = 0; c < masks.length; ++c) {
				PowerData power = ping.getPowerData(c + 1);
				// A channel without power data still gets a mask, sized for zero samples.
				masks[c] = new BeamMask(power != null ? power.getCount() : 0);
			}
		}
	}

	BeamMaskSet(Element element) {
		// Channels absent from the XML keep a null slot; a channel outside 1..beamCount throws
		// while indexing.
		masks = new BeamMask[Integer.parseInt(element.attributeValue("beamCount"))];
		element.elements().forEach(e -> {
			int channel = Integer.parseInt(e.attributeValue("channel"));
			masks[channel - 1] = new BeamMask(e);
		});
	}

	Element toXml() {
		Element root = DocumentHelper.createElement("ping");
		root.addAttribute("beamCount", Integer.toString(masks.length));

		for (int c = 0; c < masks.length; ++c) {
			var mask = masks[c];
			if (mask != null && !mask.isEmpty()) {
				// Channels are written 1-based, matching the parser above.
				root.add(mask.toXml(c + 1, true));
			}
		}

		return root;
	}

	public BeamMaskSet copy() {
		// A deep copy: null slots stay null and every other mask is cloned via createCopy.
		var copies = new BeamMask[masks.length];
		for (int c = 0; c < masks.length; ++c) {
			var mask = masks[c];
			if (mask != null) {
				copies[c] = mask.createCopy();
			}
		}
		return new BeamMaskSet(copies);
	}

	public @Nullable BeamMask[] getMasks() {
		return masks;
	}

	public @Nullable BeamMask getMask(int channel) {
		// Channels are 1-based; 0 or more than the beam count throws
		// ArrayIndexOutOfBoundsException.
		return masks[channel - 1];
	}

	public BeamMask requireMask(int channel) {
		var mask = masks[channel - 1];
		if (mask == null) throw new IllegalArgumentException("No beam mask for channel " + channel);
		return mask;
	}

	public boolean containsSample(ChannelSample sample) {
		var mask = getMask(sample.channel());
		return mask != null && mask.contains(sample.sampleIndex());
	}

	public boolean isEmpty() {
		for (BeamMask mask : masks) {
			if (mask != null && !mask.isEmpty()) return false;
		}
		return true;
	}

	public boolean hasSameBeams(BeamMaskSet other) {
		if (masks.length != other.masks.length) return false;

		for (int i = 0; i < masks.length; ++i) {
			var mask = masks[i];
			var otherMask = other.masks[i];
			if (mask != null && otherMask != null) {
				// Both present: they must mark the same sample indexes. Otherwise a null slot
				// matches an empty mask, so null against empty is equal, while null against a
				// non-empty mask is not.
				int[] indexes = mask.getCompactBeamMask().getIndexes();
				int[] otherIndexes = otherMask.getCompactBeamMask().getIndexes();
				if (!Arrays.equals(indexes, otherIndexes)) return false;
			} else if ((mask == null || mask.isEmpty()) != (otherMask == null || otherMask.isEmpty())) {
				return false;
			}
		}

		return true;
	}

	public void applyFullBeams() {
		for (BeamMask mask : masks) {
			if (mask != null) mask.applyFullBeamMask();
		}
	}

	public void mergeFrom(BeamMaskSet other) {
		var otherMasks = other.getMasks();
		// Slots pair by position, so other must have no more beams than this set.
		for (int i = 0; i < otherMasks.length; ++i) {
			var otherMask = otherMasks[i];
			if (otherMask == null || otherMask.isEmpty()) continue;

			var mask = masks[i];
			// A copy is stored so that later adds to this set leave other's mask untouched.
			if (mask == null || mask.isEmpty()) masks[i] = otherMask.createCopy();
			else mask.add(otherMask);
		}
	}
}
