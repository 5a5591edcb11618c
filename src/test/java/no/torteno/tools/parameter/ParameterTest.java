package no.torteno.tools.parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.junit.jupiter.api.Test;

class ParameterTest {

	@Test
	void valueOutsideConstraintIsRefusedAndKept() {
		// The constraint is gte(0), so -1 breaks it.
		var p = new FloatParameter(new Name("Radius"), 2, Unit.METER, ValueConstraints.gte(0f));
		assertThrows(IllegalArgumentException.class, () -> p.setFloatValue(-1));
		// The string setter is held to the same constraint as the float setter.
		assertThrows(IllegalArgumentException.class, () -> p.setStringValue("-1"));
		assertEquals(2f, p.getFloatValue());
	}

	@Test
	void changeNotifiesSubscribersOnce() {
		var p = new IntParameter(new Name("Count"), 1, Unit.COUNT);
		List<Integer> seen = new ArrayList<>();
		p.subscribe(seen::add);
		p.setIntValue(5);
		// Setting the value it already has does not notify again.
		p.setIntValue(5);
		assertEquals(List.of(5), seen);
	}

	@Test
	void valuesSurviveXmlRoundTrip() {
		var depth = new FloatParameter(new Name("Depth"), 10, Unit.METER);
		var ranges = new CsvListParameter<>(new Name("Ranges"), List.of(1f, 2.5f), Unit.METER, ValueConverters.FLOAT, null);
		var mode = new ObjectParameter<>(new Name("Mode"), "Unit", new String[]{"Unit", "Other"});
		depth.setFloatValue(12.5f);
		ranges.setValue(List.of(3f));
		mode.setValue("Other");
		var xml = new ParameterCollection(List.of(depth, ranges, mode)).toXml();

		// The defaults differ from the written values, so the assertions hold only if the XML was
		// read.
		var depth2 = new FloatParameter(new Name("Depth"), 10, Unit.METER);
		var ranges2 = new CsvListParameter<>(new Name("Ranges"), List.of(1f), Unit.METER, ValueConverters.FLOAT, null);
		var mode2 = new ObjectParameter<>(new Name("Mode"), "Unit", new String[]{"Unit", "Other"});
		new ParameterCollection(List.of(depth2, ranges2, mode2)).fromXml(xml);
		assertEquals(12.5f, depth2.getFloatValue());
		assertEquals(List.of(3f), ranges2.getValue());
		assertEquals("Other", mode2.getValue());
	}
}
