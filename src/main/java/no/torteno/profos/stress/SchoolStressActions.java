/*
 * Registers random editing actions with the stress test module, so the school model is exercised
 * through navigation, growth, selection, merging and deletion. Every action uses the module's
 * Random and acts on the context's primary school collection. Each call makes one random change,
 * and no state is kept between calls apart from the collection itself.
 */
package no.torteno.profos.stress;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.modules.test.StressAction;
import no.torteno.lsss.modules.test.StressModule;
import no.torteno.profos.data.transect.GridCell;
import no.torteno.profos.data.transect.PingSample;
import no.torteno.profos.data.transect.Transect;
import no.torteno.profos.data.transect.edit.CellSetBuilder;
import no.torteno.profos.gui.core.Context;
import no.torteno.profos.gui.modules.editing.area.SchoolAreaWriter;
import no.torteno.profos.schools.School;
import no.torteno.profos.schools.SchoolCollection;
import no.torteno.profos.view.Session;
import no.torteno.tools.RandomUtils;

/** Stress test actions triggering school model updates and computations. */
final class SchoolStressActions {
    private final Context context;
    private final Session session;
    private final SchoolCollection schools;
    private final Random random;

    SchoolStressActions(Context context) {
        LSSS lsss = context.getLsss();

        this.context = context;
        this.session = context.getSession();
        schools = context.getSchools();

        // Taking the module's Random puts these actions on the same random stream as the rest of
        // the stress test.
        StressModule module = lsss.getModuleManager().getModule(StressModule.class);

        random = module.getRandom();
        // The actions come in two lists: school-level actions first, then center-level ones.
        module.add("PROFOS: ", List.of(
                List.of(
                        new StressAction("Go to", this::goTo),
                        new StressAction("Grow", this::grow),
                        new StressAction("Select schools", this::selectSchools),
                        new StressAction("Merge schools", this::mergeSchools),
                        new StressAction("Delete school", this::deleteSchool)),
                List.of(
                        new StressAction("Select centers", this::selectCenters),
                        new StressAction("Delete centers", this::deleteCenters))));
    }

    private GridCell randomPoint(Transect transect) {
        // Ping and sample indices are drawn from [0, count); nextInt throws when either count is
        // zero.
        int i = random.nextInt(transect.getData().getPingCount());
        int j = random.nextInt(transect.getData().getSampleCount());
        return new GridCell(i, j);
    }

    private Map<School, Set<PingSample>> randomSelection() {
        Map<School, Set<PingSample>> result = new HashMap<>();

        for (School school : schools.getAll()) {
            // Candidates come from the computed state, while deleteCenters removes them from the
            // current state.
            Set<PingSample> samples = school.getComputedState().getPings().keySet();
            // Each school is mapped to a random subset of its pings, which may be empty.
            result.put(school, RandomUtils.stream(random, samples).collect(Collectors.toSet()));
        }
        return result;
    }

    private void goTo() {
        session.goTo(RandomUtils.get(random, session.getPingData().getPings()));
    }

    private void grow() {
        Transect transect = session.getCurrentTransect();
        // Without a current transect there is no grid to grow on.
        if (transect == null) {
            return;
        }
        CellSetBuilder builder = new CellSetBuilder(transect);
        GridCell cell = randomPoint(transect);

        // The builder holds one random cell, which SchoolAreaWriter then writes into the
        // collection for this transect.
        builder.samplesAt(cell.getPing()).add(cell.getSample());
        new SchoolAreaWriter(context.getSettings(), session, context.getSession().getState(), schools)
                .write(transect.getId(), builder);
    }

    private void selectSchools() {
        schools.getSelection().setSelectedSchools(RandomUtils.getSelection(random, schools.getAll()));
    }

    private void mergeSchools() {
        Collection<School> selection = RandomUtils.getSelection(random, schools.getAll());
        // A merge needs a non-empty selection; the history is then committed as one step.
        if (!selection.isEmpty()) {
            schools.merge(selection);
            schools.getHistory().commit();
        }
    }

    private void deleteSchool() {
        // Picking a school requires at least one school to exist.
        if (!schools.getAll().isEmpty()) {
            schools.remove(RandomUtils.get(random, schools.getAll()));
        }
    }

    private void selectCenters() {
        schools.getSelection().setSelectedCenters(randomSelection());
    }

    private void deleteCenters() {
        // Removes the random centers from each school's current state, updates each school, and
        // commits once at the end.
        randomSelection().forEach((school, center) -> {
            school.getCurrentState().getPings().keySet().removeAll(center);
            schools.update(school);
        });
        schools.getHistory().commit();
    }
}
