/*
 * Makes synthetic data from a SyntheticDataFile by reflection and derives its raw file
 * configuration. createSyntheticData creates the named class with its no-argument constructor and
 * applies the file's parameters one by one. It then stores the object on the file before calling
 * init. The order matters because createRawFileConfiguration reads the data back through
 * getSyntheticData, which throws if nothing is stored yet.
 */
package no.torteno.korona.data.formats.synthetic;

import java.util.Map;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;

/**
 * Makes synthetic data from synthetic data files.
 */
public final class SyntheticFactory {

	private SyntheticFactory() {
	}

	/** The synthetic data of the class the file names, with the file's parameters. */
	static SyntheticData createSyntheticData(SyntheticDataFile dataFile) {
		SyntheticData data;
		try {
			// A missing class, a missing no-argument constructor or a class that is not a
			// SyntheticData all end up as the DataException below.
			data = (SyntheticData) Class.forName(dataFile.getClassName()).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException ex) {
			throw new DataException("No synthetic data class " + dataFile.getClassName() + " for " + dataFile.getMainFile(), ex);
		}
		try {
			for (Map.Entry<String, String> e : dataFile.getParameters().entrySet()) {
				data.setParameter(e.getKey(), e.getValue());
			}
		} catch (IllegalArgumentException ex) {
			throw new DataException("Error in synthetic data file " + dataFile.getMainFile() + ": " + ex.getMessage(), ex);
		}
		// Must come before init, so that init can reach this object through the file.
		dataFile.setSyntheticData(data);
		data.init(dataFile);
		return data;
	}

	/** The raw file configuration of the file's synthetic data: one transducer for each of its channels. */
	public static RawFileConfiguration createRawFileConfiguration(SyntheticDataFile dataFile) {
		SyntheticData data = dataFile.getSyntheticData();
		RawFileConfiguration configuration = new RawFileConfiguration(data.getNTDate(0));
		configuration.setSurveyName("Synthetic");
		configuration.setTransectName(dataFile.getBaseName());
		configuration.setSounderName(data.getClass().getSimpleName());
		configuration.setVersion("1");
		// Transducers are added in channel order, so list element n - 1 is channel n, as
		// ChannelData.getTransducer expects.
		for (int n = 1; n <= data.getTransducerCount(); n++) {
			RawFileTransducer transducer = new RawFileTransducer();
			transducer.setFrequency(data.getFrequency(n));
			transducer.setChannelId("Synthetic " + n + ": " + transducer.getKHz() + " kHz");
			configuration.getTransducers().add(transducer);
		}
		configuration.setDataFile(dataFile.getMainFile());
		return configuration;
	}
}
