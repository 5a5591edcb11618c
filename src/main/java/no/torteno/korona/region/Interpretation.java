package no.torteno.korona.region;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.data.datamanager.DataFileSet;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The shares of the acoustic categories in each channel of a region; saved in work files as "interpretation" with
 * a "channel" element (number, and channel id where known) holding a "category" element per share.
 */
public final class Interpretation {
	private static final String ELEMENT = "interpretation";
	private static final String CHANNEL = "channel";
	private static final String CATEGORY = "category";

	private final List<ChannelInterpretation> channels = new ArrayList<>();

	public Interpretation(int channelCount) {
		for (int i = 0; i < channelCount; i++) {
			channels.add(new ChannelInterpretation());
		}
	}

	/** The interpretation of a channel, numbered from 1. */
	public ChannelInterpretation getChannelInterpretation(int channel) {
		return channels.get(channel - 1);
	}

	public List<ChannelInterpretation> getChannelInterpretations() {
		return channels;
	}

	/** The ids of the categories with a share in any channel. */
	public Set<Integer> getAcousticCategoryIds() {
		Set<Integer> ids = new TreeSet<>();
		channels.forEach(c -> ids.addAll(c.getAssignments().keySet()));
		return ids;
	}

	/** Gives the category, in every channel, whatever share the other categories leave. */
	public void addRestSpecies(int categoryId) {
		channels.forEach(c -> c.addRestSpecies(categoryId));
	}

	public void copyFrom(Interpretation other) {
		for (int i = 0; i < channels.size() && i < other.channels.size(); i++) {
			channels.get(i).copyFrom(other.channels.get(i));
		}
	}

	/** Adds the interpretation to the parent element, with all channels. */
	public void toXml(Element parent, DataFileSet dataFileSet) {
		toXml(parent, dataFileSet, true);
	}

	/** Adds the interpretation to the parent element; channels without shares only if asked for. */
	public void toXml(Element parent, DataFileSet dataFileSet, boolean includeEmptyChannels) {
		Element element = parent.addElement(ELEMENT);
		for (int c = 1; c <= channels.size(); c++) {
			ChannelInterpretation ci = getChannelInterpretation(c);
			if (!includeEmptyChannels && ci.getAssignments().isEmpty()) {
				continue;
			}
			Element channel = element.addElement(CHANNEL).addAttribute("number", Integer.toString(c));
			String id = channelId(dataFileSet, c);
			if (id != null) {
				channel.addAttribute("id", id);
			}
			ci.getAssignments().forEach((category, share) -> channel.addElement(CATEGORY)
					.addAttribute("id", category.toString()).addAttribute("share", share.toString()));
		}
	}

	/**
	 * Reads the interpretation that {@link #toXml} added to the parent element; a channel is found by its
	 * id where the data file set has it, else by its number. Without such an element nothing changes.
	 */
	public void fromXml(Element parent, DataFileSet dataFileSet) {
		Element element = parent.element(ELEMENT);
		if (element == null) {
			return;
		}
		for (Element channel : element.elements(CHANNEL)) {
			int number = Integer.parseInt(channel.attributeValue("number"));
			String id = channel.attributeValue("id");
			for (int c = 1; id != null && c <= channels.size(); c++) {
				if (id.equals(channelId(dataFileSet, c))) {
					number = c;
				}
			}
			if (number < 1 || number > channels.size()) {
				continue;
			}
			ChannelInterpretation ci = getChannelInterpretation(number);
			for (Element category : channel.elements(CATEGORY)) {
				ci.setAssignment(Integer.parseInt(category.attributeValue("id")), Float.parseFloat(category.attributeValue("share")));
			}
			ci.markInitialized();
		}
	}

	private static @Nullable String channelId(DataFileSet dataFileSet, int channel) {
		var transducers = dataFileSet.getPingConfiguration().getRawFileConfiguration().getTransducers();
		return channel <= transducers.size() ? transducers.get(channel - 1).getChannelId() : null;
	}
}
