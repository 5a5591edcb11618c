package no.torteno.korona.computation.offset;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * The transducer parameters of one kind in a transducer ranges file: "transducerRanges" holding "vertical" and
 * "horizontal", each with a "transducer" element (kHz, blindZone in m) per transducer.
 */
public final class TransducerParameterManager {
	private final List<TransducerParameters> parameters = new ArrayList<>();

	public TransducerParameterManager(TransducerParameters.ParameterType type, Document document) {
		Element group = document.getRootElement().element(type.name().toLowerCase(Locale.ROOT));
		if (group != null) {
			for (Element e : group.elements("transducer")) {
				parameters.add(new TransducerParameters(Integer.parseInt(e.attributeValue("kHz")),
						Float.parseFloat(e.attributeValue("blindZone", "0"))));
			}
		}
	}

	public List<TransducerParameters> getTransducerParametersList() {
		return parameters;
	}

	/** The blind zone (m) of the transducer of a frequency (kHz, rounded); empty if the file has none. */
	public Optional<Float> getBlindZone(float kHz) {
		return parameters.stream().filter(p -> p.kHz() == Math.round(kHz)).map(TransducerParameters::blindZone).findFirst();
	}
}
