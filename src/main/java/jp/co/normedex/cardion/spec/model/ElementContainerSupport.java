/*
 * Shared logic that an ElementContainer delegates to for hit testing, nesting, enumeration and
 * placement of its child elements. Subclasses supply the child order through elements(inverted)
 * and iterator. The owner supplies bounds, accepts and the parent chain, which getDiagram climbs
 * to reach the VersionedDiagram root. Child walks lock on the owner and recurse into children that
 * are themselves containers. updateElements and getInnerElementsFor walk the whole diagram to
 * move, or collect, the elements that fall inside a rectangle.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

public abstract class ElementContainerSupport {

	private ElementContainer owner;

	public ElementContainerSupport(ElementContainer owner) {
		this.owner = owner;
	}

	protected ElementContainer getOwner() {
		return this.owner;
	}

	public void setOwner(ElementContainer owner) {
		this.owner = owner;
	}


	protected Enumeration<ViewElement> elements() {
		return this.elements(false);
	}
	protected abstract Enumeration<ViewElement> elements(boolean inverted);
	public abstract Iterator<ViewElement> iterator();
	/**
	 * The union bounds of the non-relationship elements in the list must fit here. The owner is a
	 * candidate only if it accepts all of them. Children are then tried in inverted order, and the
	 * first non-null deeper container wins; otherwise the result is the owner or null.
	 */
	public ElementContainer getContainerAtWithout(Point location, ViewElementList exceptWhenInGroupedObjects) {
		ElementContainer result = null;

		Rectangle area = this.getValidBoundsOf(exceptWhenInGroupedObjects);

		synchronized(this.getOwner()) {
			if (!this.subregionContains(location, area.getSize())) {
				return result;
			}

			if (this.accepts(exceptWhenInGroupedObjects)) {
				result = this.getOwner();
			}

			for (Enumeration<ViewElement> enumeration = this.elements(true); enumeration.hasMoreElements(); ) {
				ViewElement element = enumeration.nextElement();
				// True only for a child that is a container and is not in the list (checked
				// recursively), so elements being moved are never chosen as their own target.
				if (!(exceptWhenInGroupedObjects.contains(element, true) || !(element instanceof ElementContainer))) {
					ElementContainer container = ((ElementContainer) element).getContainerAtWithout(location, exceptWhenInGroupedObjects);
					if (container != null) {
						return container;
					}
				}
			}

			return result;

		}
	}

	/**
	 * Checks only that the point lies inside the bounds and that the size is no larger than the
	 * bounds: with bounds 0,0,100,100, point (90,90) and size 50x50 it returns true.
	 */
	public boolean subregionContains(Point location, Dimension size) {
		Rectangle bounds = this.getContainerBounds();
		if (!bounds.contains(location)) {
			return false;
		}

		return size.width <= bounds.width && size.height <= bounds.height;
	}
	/**
	 * Takes the first child in inverted order that contains the point and descends into it if it
	 * is a container; the container itself is returned when none of its children is hit.
	 */
	public ViewElement getLeafElementAt(Point location) {
		synchronized(this.getOwner()) {
			for (Enumeration e = this.elements(true); e.hasMoreElements(); ) {
				ViewElement element = (ViewElement) e.nextElement();
				if (element.contains(location)) {
					if (element instanceof ElementContainer) {
						ViewElement subelement = ((ElementContainer) element).getLeafElementAt(location);
						if (subelement != null) {
							element = subelement;
						}
					}

					return element;
				}
			}

			return null;
		}
	}
	
	/**
	 * The same list is passed down and returned, so the size test counts everything gathered so
	 * far, earlier siblings included. Any non-empty list ends the walk at that container.
	 */
	public ArrayList<ViewElement> getLeafElementsAt(Point location, ArrayList<ViewElement> list) {
		if (list == null) throw new IllegalArgumentException("list == null");
		
		synchronized(this.getOwner()) {
			for (Enumeration<ViewElement> e = this.elements(false); e.hasMoreElements(); ) {
				ViewElement element = e.nextElement();
				if (element.contains(location)) {
					if (element instanceof ElementContainer) {
						ArrayList<ViewElement> subelements = ((ElementContainer) element).getLeafElementsAt(location, list);
						if (subelements.size() != 0) {
							return list;
						}
					}

					list.add(element);
				}
			}

			return list;
		}
	}

	/**
	 * Stops at the first false from the enumerator and passes that false back.
	 */
	public boolean enumerateElement(VersionedDiagram.ElementEnumerator e, boolean isReverse) {
		synchronized (this.getOwner()) {
			Enumeration en = this.elements(isReverse);
			while (en.hasMoreElements()) {
				if (!e.nextElement((ViewElement) en.nextElement())) {
					return false;
				}
			}

			return true;
		}
	}

    /**
     * Forward order visits a parent before its children; reverse order visits children first and
     * walks siblings backwards. A false at any depth ends the whole walk.
     */
    public boolean enumerateElementRecursive(VersionedDiagram.ElementEnumerator e, boolean isReverse) {
        synchronized (this.getOwner()) {
            Enumeration en = this.elements(isReverse);
            while (en.hasMoreElements()) {
                ViewElement element = (ViewElement) en.nextElement();

                if (!isReverse) {
                    if (!e.nextElement(element)) {
                        return false;
                    }
                }

                if (element instanceof ElementContainer) {
                    ElementContainer container = (ElementContainer) element;
                    if (!container.enumerateElementRecursive(e, isReverse)) {
                        return false;
                    }
                }

                if (isReverse) {
                    if (!e.nextElement(element)) {
                        return false;
                    }
                }
            }

            return true;
        }
    }

	/**
	 * Only reparents an element held by another container, so no needless edit is recorded.
	 */
	public void changeElementContainer(ViewElement element, PDiagramEdit edit) {
		if (element.getContainer() != this.getOwner()) {
			element.changeContainer(this.getOwner(), edit);
		}
	}

	/**
	 * Clamps the point into the padded bounds. If padded x=10 and width=100, maxX is 111, and x=80
	 * with width 40 moves to 71. The left/top check runs last, so an element too big to fit is
	 * aligned to the left or top edge.
	 */
	public Point adjustLocation(Point location, Dimension size, int padx, int pady) {
		Point result = new Point(location);

		Rectangle bounds = this.getContainerBounds();
		bounds.grow(-padx, -pady);

		int maxX = bounds.x + bounds.width + 1;
		if (result.x + size.width > maxX) {
			result.x = maxX - size.width;
		}

		if (result.x < bounds.x) {
			result.x = bounds.x;
		}

		int maxY = bounds.y + bounds.height + 1;
		if (result.y + size.height >= maxY) {
			result.y = maxY - size.height;
		}

		if (result.y < bounds.y) {
			result.y = bounds.y;
		}

		return result;
	}
	/**
	 * Offsets the anchor by the group's position within its validate area, lets the owner clamp
	 * that box, then removes the offset. If the area is at (50,50) and the group bounds at
	 * (60,70), the offset is (10,20).
	 */
	public Point adjustLocation(Point location, ViewElementList movingElements) {
		location = new Point(location);
		Rectangle bounds = this.getValidBoundsOf(movingElements);
		if (bounds == null) {
			return location;
		} else {
			Rectangle r = movingElements.getValidateArea();
			bounds.translate(-r.x, -r.y);
			location.translate(bounds.x, bounds.y);
			location = this.getOwner().adjustLocation(location, bounds.getSize());
			location.translate(-bounds.x, -bounds.y);
			return location;
		}
	}

	/**
	 * The bounds are read once before the walk. Accepted elements inside them that sit beside the
	 * owner move into it; accepted elements outside them that are in the owner move to the
	 * diagram's top-level content.
	 */
	public void updateElements(final PDiagramEdit edit) {
		final ElementContainer owner = this.getOwner();
		final Rectangle bounds = this.getContainerBounds();
		final VersionedDiagram diagram = this.getDiagram();
		VersionedDiagram.ElementEnumerator enumrator = new VersionedDiagram.ElementEnumerator() {
			@Override
			public boolean nextElement(ViewElement element) {
				if (owner.accepts(element)) {
					if (element.isContainedIn(bounds)) {
						if (element.getContainer() == owner.getContainer()) {
							ElementContainerSupport.this.changeElementContainer(element, edit);
						}
					} else if (element.getContainer() == owner) {
						diagram.getContent().changeElementContainer(element, edit);
					}
				}

				return true;
			}
		};
		diagram.enumerateElementRecursive(enumrator, false);
	}

	/**
	 * Collects accepted elements inside the rectangle that belong to the owner or to the owner's
	 * parent.
	 */
	public ViewElementList getInnerElementsFor(final Rectangle bounds) {
		final ViewElementList elements = new ViewElementList();
		final ElementContainer owner = this.getOwner();
		final VersionedDiagram diagram = this.getDiagram();
		VersionedDiagram.ElementEnumerator enumrator = new VersionedDiagram.ElementEnumerator() {
			@Override
			public boolean nextElement(ViewElement element) {
				if (owner.accepts(element) && element.isContainedIn(bounds)) {
					ElementContainer container = element.getContainer();
					if (container == owner.getContainer() || container == owner) {
						elements.add(element);
					}
				}

				return true;
			}
		};
		diagram.enumerateElementRecursive(enumrator, false);
		return elements;
	}


	/**
	 * Relationship elements are skipped; the result is null when no other element is in the list.
	 */
	public Rectangle getValidBoundsOf(ViewElementList selectedElements) {
		Rectangle bounds = null;

		Enumeration e = selectedElements.elements();
		while (e.hasMoreElements()) {
			ViewElement element = (ViewElement)e.nextElement();
			if (!(element instanceof RelationshipElement)) {
				Rectangle r = element.getBounds();
				if (bounds == null) {
					bounds = r;
				} else {
					bounds.add(r);
				}
			}
		}

		return bounds;
	}

	/**
	 * Requires the container chain to reach a VersionedDiagram.
	 */
	protected VersionedDiagram getDiagram() {
		ElementContainer owner;
		for(owner = this.getOwner(); !(owner instanceof VersionedDiagram); owner = owner.getContainer()) {
			;
		}

		return (VersionedDiagram)owner;
	}

	public Rectangle getContainerBounds() {
		return this.owner.getBounds();
	}

	/**
	 * Relationship elements are ignored, so an empty list or one of only relationships yields
	 * true.
	 */
	protected boolean accepts(ViewElementList exceptWhenInGroupedObjects) {
		ElementContainer owner = this.getOwner();
		Enumeration e = exceptWhenInGroupedObjects.elements();
		while (e.hasMoreElements()) {
			ViewElement element = (ViewElement)e.nextElement();
			if (!(element instanceof RelationshipElement) && !owner.accepts(element)) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Each side starts at the full slack: bounds 200x100 with minimum 120x60 gives left/right 80
	 * and top/bottom 40. Each child then lowers each side to its gap from that edge, e.g. a child
	 * 30 from the left edge makes left 30.
	 */
	public Insets getMaximumInnerInsets(Rectangle bounds, Dimension minSize) {
		int dw = bounds.width - minSize.width;
		int dh = bounds.height - minSize.height;
		Insets insets = new Insets(dh, dw, dh, dw);

		for (Enumeration enumeration = this.elements(false); enumeration.hasMoreElements(); ) {
			ViewElement element = (ViewElement) enumeration.nextElement();
			Rectangle b = element.getBounds();
			dh = b.y - bounds.y;
			if (dh < insets.top) {
				insets.top = dh;
			}

			dw = b.x - bounds.x;
			if (dw < insets.left) {
				insets.left = dw;
			}

			dh = bounds.y + bounds.height - (b.y + b.height);
			if (dh < insets.bottom) {
				insets.bottom = dh;
			}

			dw = bounds.x + bounds.width - (b.x + b.width);
			if (dw < insets.right) {
				insets.right = dw;
			}
		}

		return insets;
	}
}
