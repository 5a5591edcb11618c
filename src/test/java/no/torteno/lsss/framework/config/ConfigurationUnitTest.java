package no.torteno.lsss.framework.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.Korona;
import no.torteno.lsss.LSSS;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Both tests depend on LSSS being built on the temporary folder, so every file they read or write
 * stays inside it.
 */
class ConfigurationUnitTest {

	/**
	 * A unit with two parameters. It is used both as the outer unit and as its sub-unit, so the
	 * round trip covers nested values too.
	 */
	static final class Unit1 extends ConfigurationUnit {
		final FloatParameter depth = new FloatParameter(new Name("Depth"), 10f, Unit.METER);
		final BooleanParameter on = new BooleanParameter(new Name("On"), false);

		Unit1(LSSS lsss, String name) {
			super(lsss, new Name(name), "A test unit");
		}

		@Override
		public List<? extends BaseParameter<?>> getParameters() {
			return List.of(depth, on);
		}
	}

	/**
	 * The saved tree and the loaded tree must have the same shape, because load reads into units
	 * that already exist.
	 */
	private static Unit1 unitWithSubUnit(LSSS lsss) {
		Unit1 unit = new Unit1(lsss, "Outer");
		unit.addSubConfigurationUnit(new Unit1(lsss, "Inner"));
		return unit;
	}

	@Test
	void savedAndLoadedUnitKeepsItsValues(@TempDir Path dir) throws Exception {
		LSSS lsss = new LSSS(new Korona(), dir);
		Unit1 saved = unitWithSubUnit(lsss);
		saved.depth.setFloatValue(42.5f);
		((Unit1) saved.getSubConfigurationUnits().getFirst()).on.setBooleanValue(true);
		ConfigurationManager.save(saved, dir.resolve("survey.xml"));

		Unit1 loaded = unitWithSubUnit(lsss);
		// Only the changed values prove anything. Depth starts at 10 and On starts false, so a
		// load that did nothing would fail both checks.
		ConfigurationManager.load(loaded, dir.resolve("survey.xml"));
		assertEquals(42.5f, loaded.depth.getFloatValue());
		assertTrue(((Unit1) loaded.getSubConfigurationUnits().getFirst()).on.getBooleanValue());
	}

	@Test
	void aSurveyWhoseConfigurationCannotBeReadIsNotOpenAndNotSavedOver(@TempDir Path dir) throws Exception {
		LSSS lsss = new LSSS(new Korona(), dir);
		// The element is never closed, so the XML cannot be parsed and open must throw
		// IOException.
		Path file = Files.writeString(dir.resolve("survey.xml"), "<survey><unclosed>");
		var surveys = lsss.getSurveyManager();
		assertThrows(IOException.class, () -> surveys.open(dir));
		assertFalse(surveys.isOpen());
		// A save after the failed open must not overwrite the unreadable file with default values.
		surveys.save();
		assertEquals("<survey><unclosed>", Files.readString(file));
	}
}
