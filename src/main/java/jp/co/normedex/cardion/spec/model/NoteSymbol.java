/*
 * Implements a UML note symbol: a rectangle with its top-right corner folded, holding multi-line
 * text that starts INSET pixels from the top-left. Geometry lives in the inner Outline polygon, in
 * coordinates relative to the symbol's location. notifyReshaped keeps the polygon matched to the
 * size and records an undo step in the current PDiagramEdit. Text edits reach the symbol through
 * Text.stringModified and textModified, where the AutoResizeMode can react. Colors fall back from
 * the symbol's own values to the Resource defaults keyed "note".
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;
import jp.co.normedex.cardion.spec.gui.FontUtility;
import jp.co.normedex.cardion.spec.gui.GraphicsSupport;

@SuppressWarnings("serial")
public class NoteSymbol extends SymbolElement
		implements DiagramTextOwner, Resizable, AutoResizable, Uml {
	
	/**
	 * This is the gap, in pixels, between the note's left and top edges and its text. It also
	 * counts toward the width taken up around the text area.
	 */
	final static int INSET = 8;

	private Outline outline;
	
	private Text text;
	
	private AutoResizeMode autoResize;
	
	/**
	 * The factory's initializeSymbol gives the prototype its Text and, if the symbol belongs to a
	 * diagram, applies that diagram's "note" entries for background color, foreground color and
	 * line thickness.
	 */
	public static SymbolFactory getFactory(final VersionedDiagram diagram) {
		return new SymbolFactory(diagram, new NoteSymbol(diagram.getResource())) {
			protected void initializeSymbol(PDiagramEdit edit) {
				NoteSymbol note = (NoteSymbol)getSymbol();
				note.text = new Text(note);
				VersionedDiagram diag = note.getVersionedDiagram();
				if (diag != null) {
					note.setBackgroundColorImpl(diag.getBackgroundColorTable().get("note"));
					note.setForegroundColorImpl(diag.getForegroundColorTable().get("note"));
					note.setLineThicknessImpl(diag.getLineThicknessTable().get("note"));
				}
			}
		};
	}
		
	/**
	 * The default size fits eight 'A' characters plus the inset and fold width, and two text lines
	 * plus the fold height. For example, with a char width of 7 and a line height of 14, the size
	 * is 7*8+8+16 = 80 wide and 14*2+16 = 44 high.
	 */
	private static Dimension getInitialSize(Resource resource) {
		Font font = resource.getFont("noteText");
		return new Dimension(
				FontUtility.charWidth(font, 'A') * 8 + INSET + Outline.BEND_W,
				FontUtility.getHeight(font) * 2 + Outline.BEND_H);
	}
	
	//	API
	public static NoteSymbol newInstance(
			VersionedDiagram diagram, String memo, Dimension size) {
		// A null size selects the font-based initial size.
		NoteSymbol newinst = (size == null ?
				new NoteSymbol(diagram.getResource()) :
				new NoteSymbol(diagram.getResource(), size));
		newinst.text = new Text(newinst, memo);
		return newinst;
	}
		
	private NoteSymbol(Resource resource) {
		super();
		// The size must be set before the Outline is built, because the Outline constructor reads
		// note.getSize() to place its points.
		setSize(getInitialSize(resource), null);
		outline = new Outline(this);
		autoResize = new AutoResizeMode(this, false);
	}
	
	private NoteSymbol(Resource resource, Dimension size) {
		super();
		setSize(size, null);
		outline = new Outline(this);
		autoResize = new AutoResizeMode(this, false);
	}
	
	public DiagramText getText() {
		return text;
	}

	public String getElementKeyName() {
		return "note";
	}
	
	public String getElementName() {
		return getResource().getName(getElementKeyName());
	}
	
	/**
	 * Each part copied here is rebuilt around the clone, so it refers to the clone and not to this
	 * symbol.
	 */
	protected synchronized ViewElement clone(Hashtable htable) {
		NoteSymbol clone = (NoteSymbol)super.clone(htable);
		clone.outline = new Outline(clone, outline);
		clone.text = new Text(clone, text);
		clone.autoResize = new AutoResizeMode(clone, autoResize.getMode());
		return clone;
	}
	
	/**
	 * This is the larger of the minimum size and the initial size, taken separately for width and
	 * height.
	 */
	public Dimension getPreferredSize() {
		Dimension minimumSize = getMinimumSize();
		Dimension initialSize = getInitialSize(getResource());
		return new Dimension(
				Math.max(minimumSize.width, initialSize.width), 
				Math.max(minimumSize.height, initialSize.height));
	}
	
	public boolean contains(Point location, int eps) {
		Point l = getLocation();
		Point c = getCenter();

		// The origin is pushed eps+1 pixels away from the probe point, on the side of the center
		// where the point lies. This enlarges the outline toward the point by that tolerance. For
		// example, a point 3 px left of the left edge with eps 2 has l.x lowered by 3, so it is
		// tested at relative x 0 and counts as inside.
		eps ++;
		if (location.x < c.x) {
			l.x -= eps;
		} else {
			l.x += eps;
		}
		if (location.y < c.y) {
			l.y -= eps;
		} else {
			l.y += eps;
		}

		return outline.contains(location.x - l.x, location.y - l.y);
	}
	
	public Point getInterSection(Point inside, Point outside) {
		Rectangle bounds = getBounds();
		Point p = super.getInterSection(inside, outside);
		// The generic intersection is used unless it falls in the BEND_W by BEND_H box at the
		// top-right corner. There, the border is the diagonal fold instead.
		if (p.x > bounds.x + bounds.width - Outline.BEND_W &&
				p.y < bounds.y + Outline.BEND_H) {
			Point p1 = new Point(bounds.x + bounds.width - Outline.BEND_W, bounds.y);
			Point p2 = new Point(bounds.x + bounds.width, bounds.y + Outline.BEND_H);
			// The fold line runs from (right-16, top) to (right, top+16), written as y = A*x + B.
			// For bounds at (0,0) with width 100, this gives A = 1 and B = -84.
			double A = (double)(p2.y - p1.y) / (p2.x - p1.x);
			double B = (double)(p2.x * p1.y - p1.x * p2.y) / (p2.x - p1.x);
			p1 = inside;
			p2 = outside;
			// A vertical inside-outside segment has no finite slope, so its x is put straight into
			// the fold line's equation.
			if (p1.x == p2.x) {
				return new Point(p1.x, (int)(A * p1.x + B));
			}
			double a = (double)(p2.y - p1.y) / (p2.x - p1.x);
			double b = (double)(p2.x * p1.y - p1.x * p2.y) / (p2.x - p1.x);
			// The two line equations are solved for their crossing point.
			return new Point((int)((b - B) / (A - a)), (int)((b * A - a * B) / (A - a)));
		}
		return p;
	}
	
	public void drawOutline(Graphics g) {
		Point location = getLocation();
		// The Outline is stored relative to the symbol, so the graphics origin is moved to the
		// symbol's location and then restored.
		g.translate(location.x, location.y);
		outline.drawOutline(g);
		g.translate(-location.x, -location.y);
	}
	
	public void drawHighlight(Graphics g, int thickness) {
		Point location = getLocation();
		g.translate(location.x, location.y);
		GraphicsSupport.highlightPolygon(g, outline, thickness); 
		g.translate(-location.x, -location.y);
	}
	
	protected void drawSymbol(Graphics g, DrawingOption option) {
		outline.draw(g);
		text.paint(g, getTextOffset());
	}
	
	/**
	 * This is a copy of the outline in diagram coordinates. Changing it does not alter the symbol.
	 */
	public Polygon getOutlinePolygon(int gap) {
		Polygon realshape = new Polygon(outline.xpoints, outline.ypoints, outline.npoints);
		Point location = getLocation();
		realshape.translate(location.x, location.y);
		return realshape;
	}
	
	protected synchronized void notifyReshaped(PDiagramEdit edit) {
		// The outline is resized first, with its undo step added to edit. Then auto-resize is
		// notified, and then the superclass.
		outline.update(edit);
		autoResize.symbolReshaped(edit);
		super.notifyReshaped(edit);
	}

	public Resource getResource() {
		// Without a diagram, or when the diagram has no resource, the shared Resource instance is
		// used.
		if (getVersionedDiagram() != null &&
				getVersionedDiagram().getResource() != null) {
			return getVersionedDiagram().getResource();
		}
		return Resource.getInstance();
	}

	// BEGIN: BEAN API
	public ViewElement getOwnerElement() {
		return this;
	}
	
	public boolean getAutoResizeMode() {
		return autoResize.getMode();
	}
	
	public void setAutoResizeMode(boolean newMode) {
		autoResize.setMode(newMode);
	}
	// END: BEAN API
	
	private Point getTextOffset() {
		return new Point(INSET, INSET);
	}
	
	private synchronized void textModified(PDiagramEdit edit) {
		// This is reached from Text.stringModified, so that each text change goes through the
		// auto-resize handling.
		autoResize.symbolContentsChanged(edit);
	}
	
	private class Outline extends Polygon {
		
		static final int BEND_W = 16;
		static final int BEND_H = 16;
		
		private NoteSymbol note;
		
		private Outline(NoteSymbol note) {
			super();
			this.note = note;
			// The polygon has five points. Points 0 and 1 keep x 0, and points 0 and 4 keep y 0,
			// because updateImpl never writes them.
			npoints = 5;
			xpoints = new int[npoints];
			ypoints = new int[npoints];
			updateImpl(note.getSize());
		}
		
		private Outline(NoteSymbol note, Outline outline) {
			super(outline.xpoints, outline.ypoints, outline.npoints);
			this.note = note;
		}
		
		private void update(PDiagramEdit edit) {
			final Dimension oldSize = 
				new Dimension(xpoints[2] + 1, ypoints[2] + 1);
			final Dimension newSize = note.getSize();
			// The undo and redo steps put the polygon back to the size captured at this moment.
			// This keeps the outline matched to the symbol size when the edit is undone or redone.
			AbstractUndoableEdit undo = new AbstractUndoableEdit() {
				public void undo() throws CannotUndoException {
					super.undo();
					updateImpl(oldSize);
				}
				public void redo() throws CannotRedoException {
					super.redo();
					updateImpl(newSize);
				}
			};
			edit.addEdit(undo);
			updateImpl(newSize);
		}
		
		private void updateImpl(Dimension size) {
			// For a 100x60 size, the points are (0,0), (0,59), (99,59), (99,16) and (83,0). This
			// is the rectangle with the top-right corner cut off along the fold.
			xpoints[2] = size.width - 1;
			xpoints[3] = size.width - 1;
			xpoints[4] = size.width - 1 - BEND_W;
			ypoints[1] = size.height - 1;
			ypoints[2] = size.height - 1;
			ypoints[3] = BEND_H;
			// Clearing the cached bounds of java.awt.Polygon makes getBounds recompute from the
			// changed points.
			bounds = null;
		}
		
		private void draw(Graphics g) {
			if (note.getBackgroundColor() == null) {
				g.setColor(note.getResource().getBackground("note"));
			} else {
				g.setColor(note.getBackgroundColor());
			}
			// The fill uses the symbol's own color if set, or otherwise the resource default for
			// "note". The foreground is chosen the same way below.
			g.fillPolygon(this);
			if (note.getForegroundColor() == null) {
				g.setColor(note.getResource().getForegroundColor("note"));
			} else {
				g.setColor(note.getForegroundColor());
			}
			drawOutline(g);
		}
		
		private void drawOutline(Graphics g) {
			Stroke oldStroke = null; 
			if (g instanceof Graphics2D) {
				oldStroke = ((Graphics2D)g).getStroke();
				BasicStroke bstroke = new BasicStroke(note.getLineThickness(),
						BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER);
				((Graphics2D)g).setStroke(bstroke);
			}
			// These two lines draw the inner L of the folded corner: across at y = BEND_H, then up
			// toward the top edge. Each is shortened by the line thickness where it meets the
			// outer border.
			g.drawLine(xpoints[3] - note.getLineThickness(), ypoints[3], xpoints[4], ypoints[3]);
			g.drawLine(xpoints[4], ypoints[3], xpoints[4], ypoints[4] + note.getLineThickness());
			if (g instanceof Graphics2D) {
				// The outer polygon is stroked with butt caps after the square-capped fold lines.
				BasicStroke bstroke = new BasicStroke(note.getLineThickness(),
						BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
				((Graphics2D)g).setStroke(bstroke);
			}
			g.drawPolygon(this);
			
			// The caller's stroke is restored, so later painting on g is not affected by the
			// note's thickness.
			if (oldStroke != null && g instanceof Graphics2D) {
				((Graphics2D)g).setStroke(oldStroke);
			}
		}
		
	}
	
	private static class Text extends DiagramText {
		
		private NoteSymbol note;
		
		private Text(NoteSymbol note) {
			super(note, "noteText");
			this.note = note;
		}
		
		private Text(NoteSymbol note, Text text) {
			super(note, text);
			this.note = note;
		}
		
		private Text(NoteSymbol note, String memo) {
			super(note, "noteText", memo);
			this.note = note;
		}
		
		public boolean isMultiLine() {
			return true;
		}
		
		/**
		 * This is the text origin in diagram coordinates: the note location plus (INSET, INSET).
		 */
		public Point getLocation() {
			Point location = note.getLocation();
			Point offset = note.getTextOffset();
			return new Point(location.x + offset.x, location.y + offset.y);
		}
		
		protected void stringModified(PDiagramEdit edit) {
			note.textModified(edit);
		}
		
		/**
		 * The text may use the note's area less the left inset and fold width, and less the fold
		 * height.
		 */
		protected Dimension getMaxSize() {
			return new Dimension(
					note.getWidth() - INSET - Outline.BEND_W,
					note.getHeight() - Outline.BEND_H);
		}
		
		protected Dimension getPreferredSize() {
			Dimension textarea = super.getPreferredSize();
			//	本文が描画領域を超える場合は描画領域に収める。
			//	折り返しが必要な場合は、高さを描画領域いっぱいにする。
			if (note != null) {
				Rectangle notearea = note.getBounds();
				int drawwidth = notearea.width - Outline.BEND_W - INSET;
				int drawheight = notearea.height - Outline.BEND_H;

				boolean needWrap = false;
				if (textarea.width > drawwidth) {
					textarea.width = drawwidth;
					needWrap = true;
				}
				
				if (textarea.height > drawheight) {
					textarea.height = drawheight;
				}
				// Text that had to be narrowed fills the full drawing height for its wrapped
				// lines. For example, in a 100x60 note the area is 76x44, so a 120x20 text becomes
				// 76x44.
				if (needWrap) {
					if (textarea.height < drawheight) {
						textarea.height = drawheight;
					}
				}
			}
			return textarea;
		}
		
	}

	//	implement of Uml Interface.
	
	@Override
	public String getName() {
		// The name is the text up to the first newline. For example, "Memo\nmore" gives "Memo".
		int lineEnd = text.getString().indexOf('\n');
		if (lineEnd != -1) {
			return text.getString().substring(0, lineEnd);
		} else {
			return text.getString();	
		}
	}

	@Override
	public void setName(String name) {
	}

	//	リサイズつまみ上を除き、外接矩形の境界上にある場合に true を返す。
	@Override
	public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
		Rectangle bounds = getBounds();
		// This 4x4 square is moved to the eight handle spots: the corners and the edge midpoints.
		// A border point inside any of them returns false. For bounds (0,0,100,60), the squares
		// start at (0,0), (50,0), (99,0), (0,30), (99,30), (0,59), (50,59) and (99,59).
		Rectangle resizenob = new Rectangle(bounds.x, bounds.y, 4, 4);
		if (GraphicsSupport.onRectangle(bounds, targetLocation, 2)) {
			if (resizenob.contains(targetLocation)) return false;
			resizenob.x += bounds.width / 2;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.x = bounds.x + bounds.width - 1;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.y += bounds.height / 2;
			resizenob.x = bounds.x;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.x = bounds.x + bounds.width - 1;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.y = bounds.y + bounds.height - 1;
			resizenob.x = bounds.x;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.x += bounds.width / 2;
			if (resizenob.contains(targetLocation)) return false;
			resizenob.x = bounds.x + bounds.width - 1;
			if (resizenob.contains(targetLocation)) return false;
			return true;
		}
		return false;
	}	
	
}
