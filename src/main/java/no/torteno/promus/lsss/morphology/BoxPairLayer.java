/*
 * Holds two wire boxes as scene nodes: one built from the uncorrected box values and one from the
 * corrected ones. Subclasses fetch them through the getters and add them to their scene.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.math.linalg.Vec3;

public abstract class BoxPairLayer extends ParameterTable {
	/**
	 * Both nodes start as empty nodes, so the getters return a drawable node even before setBoxes
	 * is first called.
	 */
	private JoglNode leftNode = new JoglEmptyNode();
	private JoglNode rightNode = new JoglEmptyNode();

	protected BoxPairLayer(MaskConfigurable configurable) {
		super(configurable);
	}

	/**
	 * Each call replaces both nodes with new boxes. The left node always takes the uncorrected
	 * values and the right node the corrected ones.
	 */
	public void setBoxes(
			double angleUncorrected, Vec3 centerUncorrected, Vec3 sizeUncorrected, Color colorUncorrected,
			double angleCorrected, Vec3 centerCorrected, Vec3 sizeCorrected, Color colorCorrected) {
		leftNode = new WireBox(angleUncorrected, centerUncorrected, sizeUncorrected, colorUncorrected);
		rightNode = new WireBox(angleCorrected, centerCorrected, sizeCorrected, colorCorrected);
	}

	public JoglNode getLeftNode() {
		return leftNode;
	}

	public JoglNode getRightNode() {
		return rightNode;
	}

}
