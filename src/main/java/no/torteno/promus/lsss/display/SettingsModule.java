/*
 * Exposes the school aspects from the plugin engine's school store as a configurable module. The
 * editor shows only the aspects' details in a scroll pane. getConfigurable groups the base module
 * configurable and the aspects under the name "module".
 */
package no.torteno.promus.lsss.display;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import no.torteno.lsss.modules.BaseDataModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.ConfigurableContainer;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.gui.ConfigurableGUI;

public final class SettingsModule extends BaseDataModule {

    private final SchoolAspects category;

    public SettingsModule(ModuleInfo<PromusPlugin> mi) {
        super(mi);

        this.category = mi.plugin().getEngine().getSchoolStore().getSchoolAspects();
    }

    public boolean isConfigurable() {
        return true;
    }

    public JComponent createConfigurationEditor() {
        return new JScrollPane(new ConfigurableGUI().createComponent(
                new ConfigurableContainer(category.getName(), category.getDetails())));
    }

    @Override
    public Configurable getConfigurable() {
        return new ConfigurableContainer(
                new Name("module"),
                List.of(super.getConfigurable(), category));
    }
}
