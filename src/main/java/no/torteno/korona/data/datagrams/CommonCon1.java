package no.torteno.korona.data.datagrams;

import no.torteno.tools.math.GeometryUtils;

import org.dom4j.Element;

/**
 * Reading the parts of CON1 XML that all multibeam sounders share.
 */
public final class CommonCon1 {

	private CommonCon1() {
	}

	/** The child {@code name} of {@code parent}; a format error if there is none. */
	public static Element element(Element parent, String name) {
		Element e = parent.element(name);
		if (e == null) {
			throw new DatagramFormatException("Missing element " + name + " in " + parent.getPath());
		}
		return e;
	}

	/** The attribute {@code name} of {@code element}; a format error if there is none. */
	public static String attributeValue(Element element, String name) {
		String value = element.attributeValue(name);
		if (value == null) {
			throw new DatagramFormatException("Missing attribute " + name + " in " + element.getPath());
		}
		return value;
	}

	/**
	 * The beam arrays of a CON1 {@code <BeamArrays>} element: children whose {@code name} attribute gives the
	 * array and whose text holds the values, separated by spaces or commas. Steering angles are in degrees.
	 */
	public static final class BeamArrays {
		public final float[] steeringRxX;
		public final float[] steeringRxY;
		public final float[] frequencyRx;
		public final float[] frequencyTx;

		private BeamArrays(Element element) {
			steeringRxX = array(element, "SteeringRxX");
			steeringRxY = array(element, "SteeringRxY");
			frequencyRx = array(element, "FrequencyRx");
			frequencyTx = array(element, "FrequencyTx");
		}

		/** @throws NumberFormatException if a value is not a number */
		public static BeamArrays create(Element element) {
			return new BeamArrays(element);
		}

		private static float[] array(Element parent, String name) {
			for (Element e : parent.elements()) {
				if (name.equals(e.attributeValue("name")) || name.equals(e.getName())) {
					String text = e.getTextTrim();
					if (text.isEmpty()) {
						return new float[0];
					}
					String[] parts = text.split("[\\s,;]+");
					float[] values = new float[parts.length];
					for (int i = 0; i < parts.length; i++) {
						values[i] = Float.parseFloat(parts[i]);
					}
					return values;
				}
			}
			return new float[0];
		}

		/** The beams' angles from the upward vertical: 90° less the steering angle X (negative downwards). */
		public GeometryUtils.TrigAngle[] getSteeringRxXAngles() {
			return angles(steeringRxX, 90f, -1f);
		}

		/** The beams' azimuths: minus the steering angle Y. */
		public GeometryUtils.TrigAngle[] getSteeringRxYAngles() {
			return angles(steeringRxY, 0f, -1f);
		}

		private static GeometryUtils.TrigAngle[] angles(float[] degrees, float offset, float sign) {
			GeometryUtils.TrigAngle[] result = new GeometryUtils.TrigAngle[degrees.length];
			for (int i = 0; i < degrees.length; i++) {
				result[i] = new GeometryUtils.TrigAngle(Math.toRadians(offset + sign * degrees[i]));
			}
			return result;
		}
	}
}
