package jp.co.normedex.cardion.spec.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import org.junit.jupiter.api.Test;

/**
 * The diagram model that the generator builds its state machine in, used as the editing code
 * uses it.
 */
class ModelTest {

	StateDiagram diagram = new StateDiagram();

	StateSymbol state(int x, int y) {
		StateSymbol symbol = StateSymbol.newInstance(diagram);
		symbol.setBoundsImpl(new Rectangle(x, y, 100, 60));
		diagram.getContent().addSubelement(symbol, null);
		return symbol;
	}

	@Test
	void arrowheadFollowsTheLine() {
		ArrowTerminator arrow = new ArrowTerminator(10, 4);
		arrow.setLocation(new Point(0, 0), new Point(0, 100));
		assertTrue(arrow.contains(new Point(0, 95)));
		ArrowTerminator half = new ArrowTerminator(10, 4, true);
		half.setLocation(new Point(0, 0), new Point(100, 0));
		Rectangle first = half.getBounds();
		half.setLocation(new Point(0, 0), new Point(100, 0));
		assertEquals(first, half.getBounds());
		assertTrue(half.contains(new Point(93, 1)));
	}

	@Test
	void editsKeepTheirTargetsAndPositions() {
		StateSymbol symbol = state(0, 0);
		PDiagramEdit remove = new PDiagramEdit(diagram, PDiagramEdit.ELEMENT_REMOVE, "remove", symbol);
		assertTrue(remove.containsInRemovedElements(symbol));
		assertTrue(new PDiagramEdit(diagram, PDiagramEdit.ELEMENT_REMOVE, "remove", symbol, null).containsInRemovedElements(symbol));

		PDiagramEdit move = new PDiagramEdit(diagram, PDiagramEdit.ELEMENT_RESHAPE, "move", symbol);
		symbol.translate(10, 10, move);
		symbol.translate(5, 5);
		move.end();
		move.undo();
		move.redo();
		assertEquals(new Point(10, 10), symbol.getLocation());
	}

	@Test
	void symbolGeometry() {
		StateSymbol symbol = state(0, 0);
		assertEquals(0, symbol.distance(new Point(0, 30)));

		FinalStateSymbol end = FinalStateSymbol.newInstance(diagram);
		end.setBoundsImpl(new Rectangle(0, 0, 20, 20));
		Point cross = end.getInterSection(new Point(10, 5), new Point(40, 5));
		assertEquals(5, cross.y, 1);

		SyncBarSymbol bar = SyncBarSymbol.newInstance(diagram);
		Rectangle bounds = bar.getBounds();
		Line2D.Double normal = bar.getNormal(new Point(bounds.x + bounds.width, bounds.y + 5));
		assertTrue(normal.x2 > normal.x1, normal.x1 + " " + normal.x2);
	}

	@Test
	void listsAndContainers() {
		StateSymbol first = state(0, 0);
		StateSymbol second = state(200, 0);
		ViewElementList list = new ViewElementList();
		list.add(first);
		list.add(second);
		list.translate(10, 0);
		assertEquals(new Point(10, 0), first.getLocation());
		assertEquals(new Point(210, 0), second.getLocation());

		first.setIsRealContainer(false);
		assertFalse(first.isRealContainer());

		StateSymbol outer = StateSymbol.newInstance(diagram);
		outer.setContainer(null, null);
		StateSymbol inner = StateSymbol.newInstance(diagram);
		inner.setContainer(outer, null);
		assertFalse(inner.isContainer(diagram, true));

		BinaryPath path = new BinaryPath();
		path.insertPoint(0, new Point(0, 0));
		path.insertPoint(1, new Point(10, 0));
		path.addSegment(false);
		path.translate(5, 0);
		assertEquals(new Point(15, 0), path.getPointAt(2));

		CardionSpecDictionary dictionary = new CardionSpecDictionary("a", 0);
		dictionary.setName("b");
		assertTrue(dictionary.isChanged());
	}

	@Test
	void dependencyNameAndPath() {
		Dependency dependency = Dependency.newInstance(diagram);
		dependency.setName("uses《call》", null);
		assertEquals("uses", dependency.getRealName());

		// With relation style 1, moving an inner point drags its neighbours half as far.
		diagram.setRelationStyle(1);
		BinaryPath path = dependency.getPath();
		for (int i = 0; i < 5; i++) {
			path.insertPoint(i, new Point(i * 10, 0));
		}
		path.movePoint(2, new Point(20, 10));
		assertEquals(new Point(10, 5), path.getPointAt(1));
	}
}
