/*
 * A diagram-bound element container whose valid bounds for a list of elements are just that list's
 * own bounds.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Rectangle;

public class DiagramContent
	extends SimpleElementContainer
{
	public DiagramContent(VersionedDiagram diagram)
	{
		super(diagram);
	}
	
	public Rectangle getValidBoundsOf(ViewElementList elementList)
	{
		return elementList.getBounds();
	}
}
