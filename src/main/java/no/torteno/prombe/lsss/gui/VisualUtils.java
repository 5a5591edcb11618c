/*
 * Static helpers for the viewer. They fill a 1D colour texture from a colour converter, give the
 * current range minimum as a fraction, and convert angles in degrees to radians in the interval
 * (-π, π].
 */
package no.torteno.prombe.lsss.gui;

import java.util.List;

import no.torteno.korona.viewer.coloring.ColorConverter;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.korona.viewer.variables.ContinuousVariable;
import no.torteno.korona.viewer.variables.ContinuousVariableSettings;
import no.torteno.tools.jogl.texture.Texture1DInt;

public final class VisualUtils {

   private VisualUtils() {
   }
   
   /**
    * Only SingleValueColorConverter is handled; for any other converter the texture is left
    * unchanged. The texture always gets 1024 colour entries.
    */
   public static void applyColorsToTexture(ColorConverter coloring,Texture1DInt texture) {
            if(coloring instanceof SingleValueColorConverter) {
                SingleValueColorConverter svcc=(SingleValueColorConverter)coloring;
                int[] data = new int[1024];
                svcc.makeColors(data,false);
                texture.setData(data);
            }

   }
    
   /**
    * Returns where the current range's minimum lies within the maximum range, as a fraction of
    * that range.
    */
   public static float minRangeFraction(ContinuousVariable continuousVariable) {
        ContinuousVariableSettings settings = continuousVariable.getSettings();
        var er = settings.getMaxRange();
        return er.valueToFraction(settings.getRange().min());      
   }

        /**
         * The angle is given in degrees and returned in radians, wrapped into (-π, π]. For
         * example, 270 gives 3π/2, which is above π, so it returns -π/2; -90 wraps to 3π/2 and
         * also returns -π/2; 180 returns π.
         */
        public static float normalizeAngle(float angle) {
            double rad=Math.toRadians(angle);
            if (rad>2*Math.PI || rad<0) {
            rad = rad % (2*Math.PI);
            if (rad<0) {
                rad += 2*Math.PI;
            }
        }
                    if (rad>Math.PI) {
                        return (float)(rad-2*Math.PI);
                    } else {
                        return (float)rad;
                    }
        }

        /**
         * Results keep the input order, with one entry per list element.
         */
        public static float[] normalizeAngles(List<Float> angles) {
            float[] data = new float[angles.size()];
            for (int i=0;i<data.length;i++) {
                data[i]=normalizeAngle(angles.get(i));
            }
            return data;
        }
}
