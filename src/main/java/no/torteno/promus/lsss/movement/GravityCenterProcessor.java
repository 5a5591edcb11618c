/*
 * Computes, for one school, the absolute gravity center of each ping, whether that ping lies
 * inside a closed morphology outline, the step between consecutive pings, and an average
 * gravity-center velocity per second. apply first gathers the ping numbers of closed
 * SchoolMorphology items. It then walks the DistanceParameters items in the order the school
 * returns them, filling parallel lists that GravityCenterDrawNode reads through getGravityCenters
 * and getInsideFlags. The velocity covers only the latest uninterrupted run of inside pings. The
 * info view is created on first request and reused afterwards.
 */
package no.torteno.promus.lsss.movement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.VecSchoolParameter;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.promus.display.TransducerMount;
import no.torteno.promus.lsss.school.aspects.MaskContainer;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.growth.SaveJobScheduler;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.morphology.SchoolMorphology;
import no.torteno.promus.lsss.position.DistanceParameters;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

public final class GravityCenterProcessor extends MaskProcessor {
   
    private final VecSchoolParameter gravityCenterSpeed = new VecSchoolParameter(new Name("GravityCenterMovement", "Gravity center movement"), "m/s", "%.1f");
    /**
     * These start as empty lists so the getters return something before the first apply. apply
     * replaces each list with a new object rather than clearing it.
     */
    private List<Vec3> gravityCenters = List.of();
    private List<Boolean> insideFlags = List.of();
    /**
     * The movements, movementFlags and timeSteps lists each hold one entry per consecutive pair of
     * pings, so they are one shorter than gravityCenters.
     */
    private List<Vec3> movements = List.of();
    private List<Boolean> movementFlags = List.of();
    private List<Long> timeSteps = List.of();
    private @Nullable GravityCenterView view;

    GravityCenterProcessor(MaskContainer<? extends MaskProcessor> module) {
        super(module);
    } 
    
    public List<Boolean> getInsideFlags() {
        return insideFlags;
    }
    
    public List<Vec3> getGravityCenters() {
        return gravityCenters;
    }
    
    public VecSchoolParameter getGravityCenterSpeed() {
        return gravityCenterSpeed;
    }
    
    @Override
    public void apply(School school, TransducerMount context, BeamGridPingItem config, AsyncHandle handle, boolean saving, SaveJobScheduler scheduler) {
        
        Vec3 firstGC = null;
        Vec3 lastGC = null;
        long firstTime = 0;
        long lastTime = 0;
        long diffTime = 0;
        boolean insideSelectedArea = false;
        long length = 0;
        // Reset first, so a school without at least two inside pings at different times reports a
        // zero speed.
        gravityCenterSpeed.setValue(Vec3.ZERO);
        Set<Long> inside = new TreeSet<>();
        int n = 0;
        // n counts every morphology item, closed or not. It serves only as a capacity hint for the
        // lists below.
        for (SchoolMorphology sm : school.getItemsOfType(SchoolMorphology.class)) {
            n++;
            if (sm.getClosedParameter().getValue()) {
                // Not closed polygons are ignored for now
                inside.add(sm.getPingNumber2());
            }
        }
        
        // Fresh lists are built on each call, so a list returned by an earlier getter call keeps
        // its old contents.
        gravityCenters = new ArrayList<>(n);
        insideFlags = new ArrayList<>(n);
        movements = new ArrayList<>(Math.max(n - 1, 0));
        movementFlags = new ArrayList<>(Math.max(n - 1, 0));
        timeSteps = new ArrayList<>(Math.max(n - 1, 0));
        Vec3 lastAbsoluteGC = null;
        long lastPingTime = 0;
        boolean lastInside = false;
        for(DistanceParameters dp : school.getItemsOfType(DistanceParameters.class)) {
            long pingNumber = dp.getPingNumber2();
            Vec3 absoluteGC = dp.getGravityCenterAbsolute();
            long pingTime = dp.getTimeMillis();
            // A ping counts as inside only if a closed morphology item with the same ping number
            // exists.
            boolean insidePerimeter = inside.contains(pingNumber);
            gravityCenters.add(absoluteGC);
            insideFlags.add(insidePerimeter);
            if(insidePerimeter) {
             
                // An outside ping clears insideSelectedArea, so the next inside ping starts a new
                // run. firstGC and firstTime mark the start of the latest run, while lastGC and
                // lastTime follow its most recent ping. With flags in, in, out, in, in at times 0,
                // 100, 200, 300 and 400, the run uses firstTime 300 and lastTime 400.
                if (!insideSelectedArea) {
                    //we start from scratch if point outside
                    insideSelectedArea = true;
                    firstGC = absoluteGC;
                    firstTime = pingTime;
                }
                lastGC = absoluteGC;
                lastTime = pingTime;
                length++;
            } else {
                insideSelectedArea = false;
            }
            
            if (lastAbsoluteGC != null) {
                movements.add(absoluteGC.minus(lastAbsoluteGC));
                timeSteps.add(pingTime - lastPingTime);
                // A step is flagged only when both of its ends are inside.
                movementFlags.add(insidePerimeter && lastInside);
            }
            
            lastAbsoluteGC = absoluteGC;
            lastPingTime = pingTime;
            lastInside = insidePerimeter;
        }
        diffTime = lastTime - firstTime;
        // diffTime stays 0 when there is no inside ping or only one, which keeps the zero speed.
        // When diffTime is positive, lastGC and firstGC have been set.
        if (diffTime > 0) {
            // The displacement is divided by elapsed seconds; a 2 m shift over 4000 ms gives 2 /
            // 4.0 = 0.5 per second.
            gravityCenterSpeed.setValue(lastGC.minus(firstGC).div(diffTime * 0.001f));
        }
    }
    
    @Override
    public List<? extends BaseSchoolParameter> getSchoolParameters() {
        return List.of(gravityCenterSpeed);
    }
    
    @Override
    public ParameterTable createInfoView() {
        if (view == null) {
            view = new GravityCenterView(this);
        }
        return view;
    }
}
