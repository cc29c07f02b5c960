/*
 * Creates a relationship element in a diagram as one edit. The constructors attach the
 * relationship to the diagram and set its color and line thickness. The one-relationship form
 * takes these from the diagram's per-key settings, and the two-relationship form uses black with
 * thickness from the thickness table. addRelationship assigns the next element ID, connects source
 * and target, and calls the initRelationship hook. It can copy a given path's points with their
 * ends snapped to symbol outlines, then adds the element to the diagram and updates it under the
 * write lock.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Point;

public class RelationshipFactory {

	protected RelationshipElement relationship;
	/**
	 * Set only by the three-argument constructor, which gives it color and thickness and nothing
	 * more.
	 */
	protected RelationshipElement relationship2_;

	public RelationshipFactory(VersionedDiagram diagram, RelationshipElement relationship) {
		this.relationship = relationship;
		relationship.setContainer(diagram, null);

		if (diagram != null) {
			this.relationship.setForegroundColorImpl(
				diagram.getForegroundColor(this.relationship.getElementKeyName()));
			this.relationship.setLineThicknessImpl(
				diagram.getLineThickness(this.relationship.getElementKeyName()));
		}
	}

	public RelationshipFactory(VersionedDiagram diagram,
		RelationshipElement relationship, RelationshipElement relationship2)
	{
		this.relationship = relationship;
		this.relationship2_ = relationship2;
		relationship.setContainer(diagram, null);

		if (diagram != null) {
			this.relationship.setForegroundColorImpl(Color.black);
			this.relationship.setLineThicknessImpl(
				diagram.getLineThicknessTable().get(this.relationship.getElementKeyName()));
			relationship2_.setForegroundColorImpl(Color.black);
			relationship2_.setLineThicknessImpl(
				diagram.getLineThicknessTable().get(relationship2_.getElementKeyName()));
		}
	}

	public String getRelationshipName() { return relationship.getElementName(); }

	public BinaryPath getPath() {
		return relationship.getPath();
	}

	public RelationshipElement addRelationship(
		ViewElement source, ViewElement target)
	{
		return addRelationship(source, target, null);
	}

	public RelationshipElement addRelationship(
		ViewElement source, ViewElement target, BinaryPath path)
	{
		VersionedDiagram diagram = relationship.getVersionedDiagram();
		// The ID is taken and the counter advanced before the write lock is acquired.
		relationship.setElementID(diagram.getNextElementID());
		diagram.incrementNextElementID();

		try {
			// The lock is released in finally, even when a connection or edit step throws.
			diagram.writeLock();
			// 編集の名称を取得
			String name = diagram.getResource().getName("relAddition",
				getRelationshipName());
			PDiagramEdit edit = new PDiagramEdit(diagram, 0, name, relationship);
			// ソースとターゲットの接続...
			relationship.initConnection(source, target, edit);
			initRelationship(relationship, edit);
			if (path != null) {
				// パスの構成点を座標配列に変換
				Point points[] = new Point[path.getPointCount()];
				for (int i=0; i < points.length; i++)
					points[i] = path.getPointAt(i);
				// パスの始点(終点)がシンボルの場合、シンボルの輪郭との交点に合わせる
				if (source instanceof SymbolElement) {
					// Snaps the first point to where the segment toward points[1] meets the symbol
					// outline, so the path needs at least two points. A null intersection leaves
					// the point as it is.
					Point newpnt = ((SymbolElement)source).getInterSection(
						points[0], points[1]);
					if (newpnt != null) points[0] = newpnt;
				}
				if (target instanceof SymbolElement) {
					Point newpnt = ((SymbolElement)target).getInterSection(
						points[points.length - 1], points[points.length - 2]);
					if (newpnt != null) {
						points[points.length - 1] = newpnt;
					}
				}
				relationship.replacePathSegments(points, edit);
			}
			diagram.getContent().addSubelement(relationship, edit);
			relationship.validateContainer(edit);
			diagram.update(edit);
			return relationship;
		} finally {
			diagram.writeUnlock();
		}

	}

	/**
	 * Hook for subclasses, run after source and target are connected and before the path points
	 * are applied.
	 */
	protected void initRelationship(RelationshipElement relationship, PDiagramEdit edit)
	{ }

}
