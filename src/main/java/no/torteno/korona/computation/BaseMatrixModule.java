package no.torteno.korona.computation;

import no.torteno.korona.data.ping.PingSource;

import org.jspecify.annotations.Nullable;

/**
 * A module whose computation works on the samples of each ping, by channel, with the pings before and after
 * it up to its order at hand.
 */
public abstract class BaseMatrixModule extends GeneralPingModule {

	/** The sample values the computation works on. */
	public enum ValueType {
		/** Sv in dB. */
		LOG_SV,
		/** Linear Sv. */
		SV
	}

	private final int order;
	private final ValueType valueType;
	private final boolean processEdgePings;

	/**
	 * @param order the number of pings before and after the processed ping at hand
	 * @param processEdgePings whether pings lacking some of those neighbours (at the ends of the input) are
	 *            processed; if not, they are passed on as they are
	 */
	protected BaseMatrixModule(int order, ValueType valueType, boolean processEdgePings) {
		this.order = order;
		this.valueType = valueType;
		this.processEdgePings = processEdgePings;
	}

	public int getOrder() {
		return order;
	}

	public ValueType getValueType() {
		return valueType;
	}

	public boolean isProcessEdgePings() {
		return processEdgePings;
	}

	@Override
	public abstract @Nullable BaseMatrixModuleComputation createComputation(ComputationContext context, PingSource source);
}
