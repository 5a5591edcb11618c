package no.privenix.seat.calibration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;

import no.torteno.tools.xml.XmlUtils;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CalibrationListTest {

	@Test
	void aCalibrationListIsWrittenAndReadBackAsXml(@TempDir Path dir) throws Exception {
		var list = new CalibrationList();
		var c38 = new CalibrationParameters(38, Sphere.WC38_1, 0.001024f);
		c38.tsGain.setFloatValue(25.5f);
		c38.tsGainCorrection.setFloatValue(0.25f);
		c38.alongOffset.setFloatValue(0.1f);
		list.add(c38);
		// These parameters are made from the frequency alone, and they read back with the Cu60
		// sphere.
		list.add(new CalibrationParameters(120));

		Path file = dir.resolve("calibrations.xml");
		XmlUtils.writeDocument(list.toXml(), file);
		var read = new CalibrationList(XmlUtils.readDocument(file));

		assertEquals(2, read.getCalibrations().size());
		CalibrationParameters r38 = read.findByFrequency(38);
		assertEquals(Sphere.WC38_1, r38.getSphere());
		assertEquals(0.001024f, r38.getPulseDuration());
		// The total gain is the gain plus its correction: 25.5 + 0.25.
		assertEquals(25.75f, r38.getTotalGain());
		assertEquals(0.1f, r38.getTotalAlongOffset());
		assertEquals(Sphere.Cu60, read.findByFrequency(120).getSphere());
		// A frequency with no calibration gives null rather than an exception.
		assertNull(read.findByFrequency(200));
	}
}
