/*
 * Supplies edit tools with the map data, school model and map view they act on, plus a setter for
 * a region that may be null.
 */
package no.torteno.school.ui;

import java.awt.geom.Rectangle2D;

import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;

import org.jspecify.annotations.Nullable;

public interface EditContext {

    MapViewModel getData();

    SchoolManager getModel();

    AbstractView2D getMapView();

    void setRegion(@Nullable Rectangle2D region);
}
