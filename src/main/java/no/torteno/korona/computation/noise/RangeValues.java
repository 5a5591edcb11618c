package no.torteno.korona.computation.noise;

/** The bottom ranges of a channel of a ping, as a plugin knows them for its data. */
public interface RangeValues {

	boolean hasBottomRange();

	/** The range above which no channel sees the bottom. */
	float getAboveFirstBottomRange();

	/** The range below which every channel sees the bottom. */
	float getBelowFirstBottomRange();

	/** The bottom range of the channel; its maximum range where it has none. */
	float getChannelBottomRange();
}
