package no.torteno.promus.display;

import java.util.Arrays;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.time.NTDate;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * A bottom mask aligned to a Ping.
 *
 * @see PingBeamMask#PingBeamMask
 */
public final class PingBeamMask implements MaskTest {

    /**
     * single mask tag
     */
    public static final String PING_MASK_TAG = "pingMask";
    /**
     * ptimestamp tag
     */
    public static final String PING_NT_DATE_TAG = "pingNtDate";
    /**
     * beam count tag
     */
    private static final String BEAM_COUNT_TAG = "beamCount";
    /**
     * beam in fan count tag
     */
    private static final String BEAMS_IN_FAN_TAG = "beamsInFan";

    /**
     * One slot per channel at index channel - 1. A null slot means no mask is set for that
     * channel.
     */
    private final @Nullable BeamMask[] beamMasks;
    private final long ntDate;
    private final int beamCount;
    private final int beamsInFan;
    /**
     * Sample count plus offset for each channel, used as the size of newly created masks. It is
     * zero for channels missing from the ping, and for every channel when built from XML.
     */
    private final int[] channelCounts;

    /**
     * Create a new ping beam mask from a ping. The ping is assumed to be unchanged by any means.
     */
    public PingBeamMask(final Ping ping) {
        this.ntDate = ping.getPingIndex().getNTDate();
        BeamGridPingItem configurationItem = ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
        if (configurationItem == null) {
            throw new IllegalArgumentException("Not PROMUS data");
        }
        this.beamCount = configurationItem.getBeamCount();
        this.beamsInFan = configurationItem.getBeamsPerRow();
        // The array length follows the configured beam count, not the number of channel datas in
        // the ping.
        this.beamMasks = new BeamMask[beamCount];
        this.channelCounts = new int[beamCount];

        // Store the main number of samples each channel has, indexed at channel - 1
        for (ChannelData data : ping.getChannelDatas()) {
            if (data != null) {
                int index = data.getChannel() - 1;
                // Channels outside 1 to beamCount are skipped rather than failing.
                if (index >= 0 && index < channelCounts.length) {
                    channelCounts[index] = data.getCount() + data.getOffset();
                }
            }
        }
    }

    /**
     * Create an instance from an XML element.
     *
     * @param ntDate the ntDate of the ping
     * @param pingElement the XML element containing the ping mask
     *
     * @see #toXml()
     */
    public PingBeamMask(final long ntDate, final Element pingElement) {
        this.ntDate = ntDate;
        final String beamCountAttr = pingElement.attributeValue(BEAM_COUNT_TAG);
        if (beamCountAttr != null) {
            this.beamCount = Integer.parseInt(beamCountAttr);
        } else {
            // Used when the XML has no beamCount attribute.
            this.beamCount = 500;
        }

        final String beamsInFanAttr = pingElement.attributeValue(BEAMS_IN_FAN_TAG);
        if (beamsInFanAttr != null) {
            this.beamsInFan = Integer.parseInt(beamsInFanAttr);
        } else {
            // Default when the attribute is missing; the beam geometry cannot be found just by having the mask.
            this.beamsInFan = 25;
        }

        this.beamMasks = new BeamMask[beamCount];
        // Only parsed masks get a real size. channelCounts stays all zero here, so masks created
        // later for other channels have size 0.
        this.channelCounts = new int[beamCount];
        parseBeamMasks(pingElement);
    }

    /**
     * Construct a new instance as a copy of the given beam mask.
     */
    private PingBeamMask(final PingBeamMask other) {
        ntDate = other.ntDate;
        beamCount = other.beamCount;
        beamsInFan = other.beamsInFan;
        // The array is shared with other. It is only written in the Ping constructor, so sharing
        // it is harmless.
        channelCounts = other.channelCounts;
        beamMasks = new BeamMask[beamCount];
        // Create new masks for those channels that have masks
        // NOTE, could potentially be optimized as a copy-on-write thing
        for (Map.Entry<Integer, BeamMask> entry : other.getNonEmptyMasks().entrySet()) {
            final int channel = entry.getKey();
            int[] indexes = entry.getValue().getCompactBeamMask().getIndexes();
            BeamMask copy = new BeamMask(entry.getValue().size());
            beamMasks[channel - 1] = copy;
            int i = 0;
            // The indexes come in start, end pairs.
            while (i < indexes.length) {
                int start = indexes[i++];
                int end = indexes[i++];
                copy.add(start, end);
            }
        }
    }

    /**
     * Create Xml representation of a mask.
     *
     * @see #PingBeamMask(long, org.dom4j.Element)
     */
    public Element toXml() {
        Element pingMask = DocumentHelper.createElement(PING_MASK_TAG)
                .addAttribute(PING_NT_DATE_TAG, Long.toString(ntDate))
                .addAttribute(BEAM_COUNT_TAG, Integer.toString(beamCount))
                .addAttribute(BEAMS_IN_FAN_TAG, Integer.toString(beamsInFan));
        int channel = 1;
        // channel is the array index plus 1. Empty masks are not written, so after a round trip
        // through XML they become null slots.
        for (BeamMask beamMask : beamMasks) {
            if (beamMask != null && !beamMask.isEmpty()) {
                pingMask.add(beamMask.toXml(channel, true));
            }
            channel++;
        }
        return pingMask;
    }

    /**
     * Parse the beam masks stored inside the mask XML tag.
     */
    private void parseBeamMasks(final Element element) {
        for (Element child : element.elements()) {
            // Each child must carry a channel attribute between 1 and beamCount. A missing
            // attribute or an out-of-range value throws.
            int channel = Integer.parseInt(child.attributeValue("channel"));
            beamMasks[channel - 1] = new BeamMask(child);
        }
    }

    /**
     * Create a copy of this mask. The underlying data is deeply copied.
     */
    public PingBeamMask copy() {
        return new PingBeamMask(this);
    }

    /**
     * All masks for each channel. The length of the returned array is the same as the number of beams in each ping, a
     * null element in the array means no mask is set for this channel.
     */
    public @Nullable BeamMask[] getBeamMasks() {
        // This is the internal array, not a copy; changes made through it change this mask.
        return beamMasks;
    }

    /**
     * Return the BeamMask for the channel at <code>beamInFan, fan</code>.
     * <p>
     * If no mask is set for the channel, a new empty mask is stored internally and returned.
     *
     * @see #peekBeamMaskAt(int, int)
     */
    public BeamMask getBeamMaskAt(final int beamInFan, final int fan) {
        return getOrCreateBeamMask(toBeamIndex(beamInFan, fan));
    }

    /**
     * Get the beam mask stored at <code>channel</code>.
     * <p>
     * If no mask is set for the channel, a new empty mask is stored internally and returned.
     *
     * @see #peekBeamMask(int)
     */
    public BeamMask getOrCreateBeamMask(final int channel) {
        // channel is 1-based. A value of 0 or above beamCount throws
        // ArrayIndexOutOfBoundsException.
        BeamMask beamMask = beamMasks[channel - 1];
        if (beamMask == null) {
            int count = channelCounts[channel - 1];
            beamMask = new BeamMask(count);
            beamMasks[channel - 1] = beamMask;
        }
        return beamMask;
    }

    /**
     * Like {@link #getBeamMaskAt(int, int)} but returns the stored BeamMask reference without constructing a new empty
     * one.
     *
     * @see #getBeamMaskAt(int, int)
     */
    public BeamMask peekBeamMaskAt(final int beamInFan, final int fan) {
        return peekBeamMask(toBeamIndex(beamInFan, fan));
    }

    /**
     * Like {@link #getOrCreateBeamMask(int)} but returns the stored BeamMask reference without constructing a new empty
     * one.
     *
     * @see #getOrCreateBeamMask(int)
     */
    public BeamMask peekBeamMask(final int channel) {
        BeamMask beamMask = beamMasks[channel - 1];
        // The shared BeamMask.EMPTY is returned instead of null.
        return beamMask != null ? beamMask : BeamMask.EMPTY;
    }

    /**
     * Return all non-empty masks stored in this PingBeamMask keyed by their channel index.
     */
    public NavigableMap<Integer, BeamMask> getNonEmptyMasks() {
        NavigableMap<Integer, BeamMask> map = new TreeMap<>();
        // Keys are 1-based channels in ascending order.
        for (int beam = 1; beam <= beamCount; beam++) {
            BeamMask beamMask = peekBeamMask(beam);
            if (!beamMask.isEmpty()) {
                map.put(beam, beamMask);
            }
        }
        return map;
    }

    /**
     * The time this ping mask / ping represents.
     *
     * @see NTDate#ntDateToTimeInMillis(long)
     */
    public long getTimeMillis() {
        return NTDate.ntDateToTimeInMillis(ntDate);
    }

    /**
     * The NT-time of this mask.
     */
    public long getNtDate() {
        return ntDate;
    }

    /**
     * Count the total number of masked beams over all channels.
     */
    public int countMaskedBeams() {
        int count = 0;
        for (BeamMask beamMask : beamMasks) {
            if (beamMask != null) {
                // The pairs are counted as end - start. For example, {2, 5, 8, 9} counts 3 + 1 =
                // 4.
                int[] indexes = beamMask.getCompactBeamMask().getIndexes();
                int index = 0;
                while (index < indexes.length) {
                    int start = indexes[index++];
                    int end = indexes[index++];
                    count += end - start;
                }
            }
        }
        return count;
    }

    /**
     * Return true if no bottom masks are set. This implies there are no non-empty BeamMasks set in this PingBeamMask.
     */
    public boolean isEmpty() {
        for (BeamMask beamMask : beamMasks) {
            if (beamMask != null && !beamMask.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if all underlying masks equal those of the other PingBeamMask instance.
     * <p>
     * Convenience method, same to testing the underlying indexes for each BeamMask stored in this instance.
     */
    public boolean hasSameMasks(final PingBeamMask otherMask) {
        // Masks with different channel counts never match.
        if (beamMasks.length != otherMask.beamMasks.length) {
            return false;
        } else {
            for (int i = 0; i < beamMasks.length; i++) {
                BeamMask beamMask1 = beamMasks[i];
                BeamMask beamMask2 = otherMask.beamMasks[i];
                if (beamMask1 != null && beamMask2 != null) {
                    if (!Arrays.equals(beamMask1.getCompactBeamMask().getIndexes(), beamMask2.getCompactBeamMask().getIndexes())) {
                        return false;
                    }
                } else if ((beamMask1 == null || beamMask1.isEmpty()) != (beamMask2 == null || beamMask2.isEmpty())) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Apply full mask to all stored beam masks. Convenience method.
     */
    public void fillAll() {
        // Only existing masks are filled; channels with a null slot stay open.
        for (BeamMask beamMask : beamMasks) {
            if (beamMask != null) {
                beamMask.applyFullBeamMask();
            }
        }
    }

    @Override
    public boolean isOpen(final int channel, final int beam) {
        // A missing mask means every beam of the channel is open.
        BeamMask beamMask = beamMasks[channel - 1];
        return beamMask == null || !beamMask.contains(beam);
    }

    /**
     * Merge the beam masks stored in another PingBeamMask into this ping mask instance.
     */
    public void mergeFrom(final PingBeamMask other) {
        @Nullable BeamMask[] otherMasks = other.getBeamMasks();
        // Indexes this array with other's positions, so other must not have more channels than
        // this.
        for (int i = 0; i < otherMasks.length; i++) {
            BeamMask beamMask = otherMasks[i];
            if (beamMask != null && !beamMask.isEmpty()) {
                BeamMask thisMask = beamMasks[i];
                if (thisMask == null || thisMask.isEmpty()) {
                    // Stores the result of createCopy rather than other's own instance.
                    beamMasks[i] = beamMask.createCopy();
                } else {
                    thisMask.add(beamMask);
                }
            }
        }
    }

    /**
     * Check if this beam mask has a BeamMask specified for channel <code>channel</code>.
     * <p>
     * NOTE this does not imply anything about the content of the underlying mask.
     */
    public boolean hasBeamMask(final int channel) {
        // Also true for an empty mask.
        return beamMasks[channel - 1] != null;
    }

    /**
     * Return whether the given ping grid position is marked as masked in this storage.
     */
    public boolean hasMaskAt(final int beamInFan, final int fan) {
        // Tests whether a mask object is present, not whether any beam in it is masked.
        return hasBeamMask(toBeamIndex(beamInFan, fan));
    }

    private int toBeamIndex(final int beamInFan, final int fan) {
        // Channels starts at 1, so add 1
        return fan * beamsInFan + beamInFan + 1;
    }

    /**
     * Return whether this PingBeamMask intersects with another based on the underlying masks. Two beam masks intersect
     * if they both represent a mark in the same bucket for at least one channel.
     */
    public boolean intersects2(final PingBeamMask otherPingMask) {
        for (Map.Entry<Integer, BeamMask> beamMaskEntry : getNonEmptyMasks().entrySet()) {
            // Channels with no mask in the other instance come back as BeamMask.EMPTY, so no null
            // check is needed.
            BeamMask opened = otherPingMask.peekBeamMask(beamMaskEntry.getKey());
            boolean intersection = beamMaskEntry.getValue().getCompactBeamMask().intersects(opened.getCompactBeamMask());
            if (intersection) {
                return true;
            }
        }
        return false;
    }
}
