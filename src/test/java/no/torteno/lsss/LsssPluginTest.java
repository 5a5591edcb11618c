package no.torteno.lsss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.privenix.privenix.LicenseManager;
import no.torteno.korona.Korona;
import no.torteno.lsss.framework.export.ExportFile;
import no.torteno.lsss.framework.export.ExportSettings;
import no.torteno.lsss.framework.export.Exporter;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleCollection;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OnStartup;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.Position;
import no.torteno.lsss.modules.Where;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.lsss.plugins.FeatureService;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.swing.ViewHolder;
import no.torteno.tools.swing.icons.MiscIcons;
import no.torteno.tools.swing.svg.SvgIcon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A small test plugin (no feature plugin builds yet): what it registers, LSSS creates; the licence decides
 * whether it is created at all.
 */
class LsssPluginTest {

	@TempDir
	Path dir;

	/** A feature that the licence must grant; no licence is stored in a test. */
	static final class TestService extends FeatureService {
		TestService() {
			super(new Name("LsssTest", "LSSS test feature"));
		}

		@Override
		public SvgIcon getIcon() {
			return MiscIcons.HOME;
		}

		@Override
		public boolean canBeUsed() {
			// No licence is stored in tests, so this is false. That is why the start refuses every
			// service.
			return LicenseManager.hasFeature("LSSS_TEST");
		}

		@Override
		public FeaturePlugin createPlugin(LSSS lsss) {
			return new TestPlugin(this, lsss);
		}
	}

	static final class TestPlugin extends FeaturePlugin {
		TestPlugin(TestService service, LSSS lsss) {
			super(service, lsss);
		}

		@Override
		public ModuleCollection<?> getModules() {
			var modules = new ModuleCollection<>(this);
			// BEFORE "InterpretationModule" places the view directly ahead of that module in the
			// bottom list, as the test asserts.
			modules.viewModules(Where.BOTTOM).add(new Name("TestViewModule"), "A view", OnStartup.ENABLED,
					TestView::new, Position.BEFORE, "InterpretationModule");
			modules.overlays(EchogramModule.class).add(new Name("TestOverlay"), "An overlay", OnStartup.ENABLED,
					TestOverlay::new);
			return modules;
		}

		@Override
		public List<Exporter> createExporters() {
			return List.of(new Exporter(this, new Name("TestExport"), "A text file") {
				@Override
				protected void doExport(AsyncHandle handle, ProgressHandler progressHandler) {
					ExportFile file = new ExportFile("test", ".txt");
					// The settings prefix is added to the name, so "x_" gives x_test.txt.
					// writeValues separates values with a tab.
					initExportFiles("", file);
					try (var pw = file.newPrintWriter()) {
						writeValues(pw, List.of("a", "b"));
					}
				}
			});
		}
	}

	static final class TestView extends BaseViewModule {
		private final ViewHolder<BaseView> view = new ViewHolder<>(() -> new BaseView(this) {
			@Override
			public JComponent getComponent() {
				return new JPanel();
			}
		});

		TestView(ModuleInfo<TestPlugin> info) {
			super(info);
		}

		@Override
		public ViewHolder<BaseView> getViewHolder() {
			return view;
		}
	}

	static final class TestOverlay extends BaseEchogramOverlay {
		TestOverlay(ModuleInfo<TestPlugin> info, EchogramModule echogram) {
			super(info, echogram);
		}

		@Override
		protected OverlayDisplayData recomputeDisplayData() {
			return new OverlayDisplayData() {
				@Override
				public void draw(Graphics2D g) {
				}
			};
		}
	}

	@Test
	void registeredModulesOverlaysAndExportersAreCreated() throws Exception {
		LSSS lsss = new LSSS(new Korona(), dir);
		// The plugin is added directly, not through LsssMain.createPlugins, so canBeUsed is not
		// consulted.
		lsss.addPlugin(new TestPlugin(new TestService(), lsss));
		lsss.setup();

		var modules = lsss.getModuleManager();
		TestView view = modules.getModule(TestView.class);
		assertTrue(view.isEnabled());
		List<BaseViewModule> bottom = modules.getViewModules(Where.BOTTOM);
		// Directly before means the interpretation module sits at the next index.
		assertEquals(bottom.indexOf(view) + 1, bottom.indexOf(modules.getModule(
				no.torteno.lsss.modules.interpretation.InterpretationModule.class)));
		EchogramModule echogram = modules.getModule(EchogramModule.class);
		TestOverlay overlay = modules.getModule(TestOverlay.class);
		assertSame(echogram, overlay.getHost());
		assertTrue(modules.getOverlays(echogram).contains(overlay));

		Exporter exporter = lsss.getExporters().getFirst();
		ExportSettings settings = new ExportSettings();
		settings.prefix.setValue("x_");
		exporter.export(dir, settings, new AsyncHandle(), ProgressHandler.ignore());
		assertEquals(List.of("a\tb"), Files.readAllLines(dir.resolve("x_test.txt")));
	}

	@Test
	void theLicenceRefusesEveryFeatureServiceThatTheStartFinds() {
		LSSS lsss = new LSSS(new Korona(), dir);
		List<String> refused = new ArrayList<>();
		assertTrue(LsssMain.createPlugins(lsss, LsssMain.load(FeatureService.class), refused).isEmpty());
		// The names of the services LsssMain.load finds, in the order they are refused.
		assertEquals(List.of("PROFOS", "PROMBE", "PROMBE test", "PROMUS"), refused);
	}
}
