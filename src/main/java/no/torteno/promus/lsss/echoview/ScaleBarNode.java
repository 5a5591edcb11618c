/*
 * Scene node that draws no OpenGL. Each draw call passes the volume view's slice width to the
 * selection view's scale bar.
 */
package no.torteno.promus.lsss.echoview;

import com.jogamp.opengl.GL2;

import no.torteno.tools.jogl.node.JoglDisplayNode;

class ScaleBarNode extends JoglDisplayNode {

  final SelectionView view;
  final EchogramContext context;

  ScaleBarNode(SelectionView view, EchogramContext context) {
    this.view = view;
    this.context = context;
  }

  @Override
  protected void draw(GL2 gl) {
    view.scaleBar.setRange(context.getVolumeView().getSliceWidth());
  }

}
