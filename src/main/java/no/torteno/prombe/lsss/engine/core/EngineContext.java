/*
 * Gathers the engine's shared services built from a PrombeDataConf: the ping index converter, the
 * data manager, ping exclusion, and the SteeringPingItem configuration of the current DataFileSet.
 * A single ChangeManager fires both when the time offset changes and after a new DataFileSet
 * arrives. Because it fires only after the configuration field is replaced, listeners such as
 * CurrentPingSelector read the new configuration. The ping exclusion is created here, but it is
 * wired to LSSS only when setupExclusion is called.
 */
package no.torteno.prombe.lsss.engine.core;

import java.util.Objects;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.lsss.util.PingIndexConverter;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.config.PrombeDataConf;
import no.torteno.tools.listening.ChangeManager;

public final class EngineContext {

	private final LSSS lsss;
	private final PingIndexConverter indexConverter;
	private final DataManager dataManager;
	private final PingExclusion pingExclusion;
	private final ChangeManager changeManager = new ChangeManager();
	/**
	 * Starts as an empty item and is replaced on each file set change, so getConfiguration never
	 * returns null.
	 */
	private SteeringPingItem configuration = new SteeringPingItem();

	public EngineContext(LSSS lsss, PrombeDataConf context) {
		this.lsss = lsss;
		this.indexConverter = context.getPingIndexConverter();

		this.dataManager = context.getDataSetManager().getDataManager();
		this.pingExclusion = new PingExclusion(dataManager);

		// Time offset changes reuse the same ChangeManager, so listeners cannot tell them apart
		// from file set changes.
		context.timeOffset.subscribe(changeManager);
		dataManager.getDataFileSetChangeManager().addListener(this::onDataFileSetChanged);
	}

	public void setupExclusion() {
		pingExclusion.setup(lsss, indexConverter);
	}

	public PingIndexConverter getIndexConverter() {
		return indexConverter;
	}

	public DataManager getDataManager2() {
		return dataManager;
	}

	public DataFileSet getDataFileSet() {
		return dataManager.getDataFileSet();
	}

	public PingExclusion getPingExclusion() {
		return pingExclusion;
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}

	public SteeringPingItem getConfiguration() {
		return configuration;
	}

	private void onDataFileSetChanged(DataFileSet context) {
		// A file set without steering configuration falls back to a fresh empty item instead of
		// null.
		this.configuration = Objects.requireNonNullElseGet(context.getConfigurationItem(SteeringPingItem.class), SteeringPingItem::new);
		changeManager.notifyListeners();
		
		// The map bounding box is updated only after listeners have reacted to the new file set.
		lsss.getInterpretationSettings().getMapSettings().setBoundingBox(this, context);
	}
}
