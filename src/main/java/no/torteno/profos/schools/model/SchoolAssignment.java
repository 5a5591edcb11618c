/*
 * Runs a mutual best-overlap match between one school and the schools of the manager's
 * counterpart. Results are written into each school's matching-id aspect, and the school-update
 * listeners are notified for every school whose id changes. When a school takes a new id, the
 * counterpart school that held its old id is reset to -1 and matched again, so one assignment can
 * cascade through several schools.
 */
package no.torteno.profos.schools.model;

import java.awt.geom.Rectangle2D;

import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.id.MatchingIdNode;

import org.jspecify.annotations.Nullable;

/**
 * Pairs a school with the counterpart school whose bounding box overlaps it most,
 * when that overlap is mutual, by storing each school's number as the other's matching id.
 * Schools without such a partner get the matching id -1.
 */
final class SchoolAssignment {
    private final School school;

    SchoolAssignment(School school) {
        this.school = school;
    }

    void assign() {
        School overlap = findNearest(school);
        if (overlap == null) {
            unassign();
        } else {
            reassign(overlap);
        }
    }

    private void unassign() {
        setIndex(school, -1);
    }

    /**
     * Checks the reverse direction: other's own best overlap must be this school. Otherwise only
     * this school becomes unmatched, and other keeps its id.
     */
    private void reassign(School other) {
        School overlap = findNearest(other);
        if (overlap == null) {
            unassign();
        } else if (overlap != school) {
            unassign();
        } else {
            setIndex(school, other.getNumber());
            setIndex(other, school.getNumber());
        }
    }

    /**
     * Returns early when the id is unchanged, which also ends the cascade. Example: a school
     * moving from id 7 to 4 looks up counterpart school 7, resets it to -1 and reassigns it.
     */
    private static void setIndex(School school, int number) {
        MatchingIdNode matchingIdNode = school.getAspect(MatchingIdNode.class);
        int oldIndex = matchingIdNode.getMatchingId();
        if (oldIndex == number) {
            return;
        }
        matchingIdNode.setMatchingId(number);
        school.getModel().getSchoolUpdates().notifyListeners(school);
        // The school previously matched with this one loses its match and is reassigned
        School other = school.getModel().getCounterpart().findSchool(oldIndex);
        if (other != null) {
            other.getAspect(MatchingIdNode.class).setMatchingId(-1);
            other.getModel().getSchoolUpdates().notifyListeners(other);
            new SchoolAssignment(other).assign();
        }
    }

    /**
     * Keeps the counterpart with the strictly largest positive overlap. On a tie, the first school
     * iterated wins, and null is returned when no school overlaps.
     */
    private static @Nullable School findNearest(School school) {
        Rectangle2D box = school.getAspect(BoxOutput.class).getBox();
        double overlapMax = 0;
        School nearest = null;
        for (School other : school.getModel().getCounterpart().getSchools()) {
            double overlap = overlapArea(box, other.getAspect(BoxOutput.class).getBox());
            if (overlap > overlapMax) {
                overlapMax = overlap;
                nearest = other;
            }
        }
        return nearest;
    }

    /**
     * Gives the intersection area, or zero when the rectangles only touch or lie apart. Example:
     * [0,4]x[0,2] and [3,6]x[1,5] give width 4-3=1, height 2-1=1 and area 1.
     */
    private static double overlapArea(Rectangle2D a, Rectangle2D b) {
        double width = Math.min(a.getMaxX(), b.getMaxX()) - Math.max(a.getMinX(), b.getMinX());
        if (width <= 0.0) {
            return 0.0;
        }
        double height = Math.min(a.getMaxY(), b.getMaxY()) - Math.max(a.getMinY(), b.getMinY());
        if (height <= 0.0) {
            return 0.0;
        }
        return width * height;
    }

}
