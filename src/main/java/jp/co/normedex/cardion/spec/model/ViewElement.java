package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;

/**
 * This is abstract class.<br>
 * This is super class of all symbol class and relation class.
 */
public abstract class ViewElement implements Cloneable {

  /**
   * Values for getListPriority; every symbol ranks below every relationship (100 < 200).
   */
  public static final int LIST_PRIORITY_SYMBOL = 100;
  public static final int LIST_PRIORITY_RELATIONSHIP = 200;

	/*
	 * owner of this element
	 */
	private ElementContainer container;
	private boolean isRealContainer;

	/**
	 * Not written by Java serialization. -1 means no ID yet, and getElementID assigns one on first
	 * use.
	 */
	private transient int elementID_;
	
	/**
	 * Name of element. This is for abstract comparing like "class1", "context1".
	 * @return element name
	 */
	public abstract String getElementName();
	public abstract String getElementKeyName();
	public abstract String getName();
	public abstract void setName(String s);
	
	/**
	 * This is to retrieve all related elements.
	 * @return related relationships
	 */
	public Enumeration<RelationshipElement> getRelatedElements() {return relationshipList.elements();}
	public int countRelatedElements() {return relationshipList.size();}
	
	/**
	 * Judge if parameter point is inside of this element.
	 * @param point point to judge
	 * @return if this element contains the parameter point
	 */
	public abstract boolean contains(Point p);
	public boolean isMainpartContains(Point p) {
	   return contains(p);
	}
	
	/**
	 * Validate if this element is contained in parameter area.
	 * Both the upper left and the lower right point of this element are checked.<br>
	 * It is for determining if fisheye of this element is within visible area.
	 * 
	 * @param rect area to check
	 * @return true: upper left and lower right points of this element are contained in rect<br>
	 *         false: they are not
	 */
	public boolean isContainedIn(Rectangle rect) {
		// The far corner is width-1 and height-1 because Rectangle.contains excludes the right and
		// bottom edges. For bounds (10,10,5,5), the points checked are (10,10) and (14,14).
		Rectangle r = getBounds();
		return rect.contains(r.x , r.y)
		    && rect.contains(r.x+r.width-1 , r.y+r.height-1);
	}
	
	/**
	 * it returns the rectangle of this element
	 * @return rectangle of this element
	 */
	public abstract Rectangle getBounds();
	
	public abstract Rectangle getFisheyeBounds(Graphics g);
	
	public Rectangle getValidateArea() {
	    return getBounds();
	}

	public abstract void drawHighlight(Graphics g, int size);
	public void drawHighlight(Graphics g, int size, BinaryPath flowPath) {
	    drawHighlight(g, size);
	}
	
	/**
	 * draws outline.
	 */
	public abstract void drawOutline(Graphics g);

	/**
	 * Moves this element by the given offset.
	 */
	public abstract void translate(int dx, int dy, PDiagramEdit diaEdit);
	

	protected abstract void drawImpl(Graphics g, DrawingOption drawingOption);
	
	public void draw(Graphics g, DrawingOption drawingOption, DrawingMonitor drawingMonitor) { }

	/**
	 * this constructor is reserved only for subclass.
	 */
	public ViewElement() {
		foregroundColor = Color.black;
		elementID_ = -1;
	}

	
	/*
	 * list of relation (connected to others only).
	 */
	private Vector<RelationshipElement> relationshipList = new Vector<RelationshipElement>();
	
	protected Color foregroundColor;
	protected Color bgColor_;
    private int lineThickness = 1;
    
	
	protected abstract PathEnd createPathEnd(Point p);
	
	protected abstract int getListPriority();


	
	/**
	 * return if this element is container and has same owner.<br>
	 * <br>
	 * deep:<br>
	 * <dl>
	 * <dt>true</dt><dd>If container is not direct owner, but it's owner of the owner or more far away,parameter container and return value is true./<dd>.
	 * <dt>false</dt><dd>If container is not direct owner, parameter container and return value is false./<dd>.
	 * </dl>
	 * @param container
	 * @param deep
	 * @return if same owner is true, if not, false.
	 */
	public boolean isContainer(ElementContainer container, boolean deep) {
		ElementContainer co = getContainer();
	    if( co == null ) { return false; }
	    // An element placed directly in the diagram counts as having no owner, so this returns
	    // false even when container is that diagram.
	    if( co instanceof VersionedDiagram ) { return false; }
	    if (co == container) { return true; }
	    if( deep == false ) { return false; }
		
	    while (co != null && !( co instanceof VersionedDiagram)) {
		ElementContainer nextco = co.getContainer();
	    if( nextco == container) { return true; }
	    	co = nextco;
	    }
	    return false;
	}
	/**
	 * Return the top level element which this element is included.
	 * @return root element
	 */
	public final ViewElement getRootElement() {
		// Returns the outermost ancestor below the VersionedDiagram. Returns this element when it
		// has no container or sits directly in the diagram. Every container between must be a
		// ViewElement for the casts.
		ElementContainer co = getContainer();
		if( co == null ) return this;
		if( co instanceof VersionedDiagram ) return this;
		while (!( co instanceof VersionedDiagram )) {
		 ElementContainer nextco =co.getContainer();
		 if (nextco == null) return (ViewElement)co;
		 if (nextco instanceof VersionedDiagram) return (ViewElement)co;
		 co = nextco;
		}
		return (ViewElement)co;
	}
	/**
	 * Return the root of element structure.<br>
	 * If this element is included in class,<br>
	 *   it is the VersionedDiagram parent class.
	 * @return root
	 */
	public final VersionedDiagram getVersionedDiagram() {
		ElementContainer co = getContainer();
		if( co == null ) return null;
		// Climbs until a VersionedDiagram is found. Returns null when the chain ends without one.
		while (!( co instanceof VersionedDiagram )) {
		    co = co.getContainer();
		    if (co == null) return null;
		}
		return (VersionedDiagram)co;
	}


    
	/**
	 * add relationship (connection) and register its undoable new addition (+ performable when redo).
	 * if new addition is happened, its edit variable is given, and if not, set null.<br>
	 * <p>
	 * add the relationship to its list, and add this edit actions to the undoable.<br>
	 * 
	 * @param relationship relation to add
	 * @param edit edit for undoable
	 */
	protected synchronized void addRelationship(final RelationshipElement relationship, PDiagramEdit edit) {
		// The list changes even when edit is null; the edit only adds undo and redo. Vector keeps
		// duplicates, and removeElement drops only the first match.
		relationshipList.addElement(relationship);
		if( edit == null ) return;
		AbstractUndoableEdit undo = new AbstractUndoableEdit() {
			public void undo() throws CannotUndoException {
				super.undo();
				relationshipList.removeElement(relationship);
			}
			public void redo() throws CannotRedoException {
				super.redo();
				relationshipList.addElement(relationship);
			}
		};
		edit.addEdit(undo);
	}
	
	/**
	 * remove relationship (connection) and register its undoable one ( + performable when redo).
	 * if removing is happened, its edit variable is given, and if not, set null.<br>
	 * <p>
	 * remove the relationship from list, and add this edit actions to the undoable.
	 * @param relationship
	 * @param edit
	 */
	protected synchronized void removeRelationship(final RelationshipElement relationship, PDiagramEdit edit) {
		// When this element is already recorded as removed in the edit, its connection list is
		// left as is and no undo step is added.
		if( edit != null && edit.containsInRemovedElements(this) ) return;
		
		relationshipList.removeElement(relationship);
		if( edit == null ) return;
		AbstractUndoableEdit undo = new AbstractUndoableEdit() {
			public void undo() throws CannotUndoException {
				super.undo();
				relationshipList.addElement(relationship);
			}
			public void redo() throws CannotRedoException {
				super.redo();
				relationshipList.removeElement(relationship);
			}
		};
		edit.addEdit(undo);
	}
	
	/**
	 * By default this element does not accept association targets. Override this in elements that accept them.
	 * @return if can accept?
	 */
	public boolean acceptsAssociationTarget() {return false;}
	
	/**
	 * Set this element will be reshaped.
	 * All related elements will be notified the element will be reshaped.<br>
	 * <p>Relationships contained in the edit target together with this element don't get notification.</p>
	 * @param edit edit
	 */
	protected synchronized void notifyReshaped(PDiagramEdit edit) {
		if( edit == null ) return;
		edit.addReshapedElement(this);
		// Looked up once. A relationship is skipped only when both it and this element are edit
		// targets.
		boolean contains = edit.containsInTarget(this, true);
		for(Enumeration<RelationshipElement> e = relationshipList.elements() ; e.hasMoreElements() ; ) {
			RelationshipElement r = e.nextElement();
			if( !contains || !edit.containsInTarget(r, true))
				r.connectedElementReshaped(this, edit);
		}
	}
	
	
	protected synchronized void removed(PDiagramEdit edit) {
		// Tells every connected relationship that this element is gone, passing the same edit.
		for(Enumeration<RelationshipElement> e = relationshipList.elements() ; e.hasMoreElements() ; ) {
			RelationshipElement r = e.nextElement();
			r.connectedElementRemoved(this , edit);
		}
	}
	
	protected synchronized ViewElement clone(Hashtable referenceTable) {
		try {
			ViewElement ve = (ViewElement)super.clone();
			// The copy starts with no connections, so it never shares the original's Vector.
			ve.relationshipList = new Vector<RelationshipElement>();
			ve.elementID_ = elementID_;
			return ve;
		}
		catch(CloneNotSupportedException ex) {throw new InternalError(ex.toString());}
	}
	
	/**
	 * Hook for subclasses, called by ViewElementList.deepClone after all copies exist.
	 * referenceTable maps each original to its copy.
	 */
	protected void replaceReferences(Hashtable referenceTable) {
	}
	
	/**
	 * Reference to the container element.
	 * @return container
	 */
	public ElementContainer getContainer() {return container;}
	/**
	 * Sets the container of this element.
	 * @param newContainer element, which this element will be moved into
	 */
	public void setContainer(ElementContainer newContainer) {
		this.container = newContainer;
		isRealContainer = true;
	}
	
	public void setContainer(final ElementContainer newContainer, final PDiagramEdit edit) {
		// Setting the same container records nothing. Undo and redo restore only container, not
		// isRealContainer.
		if(container == newContainer) return;
		final ElementContainer oldContainer = container;
		this.container = newContainer;
		isRealContainer = true;
		if( edit == null ) return;
		AbstractUndoableEdit undo = new AbstractUndoableEdit() {
			public void undo() throws CannotUndoException {
				super.undo();
				container = oldContainer;
			}
			public void redo() throws CannotRedoException {
				super.redo();
				container = newContainer;
			}
		};
		edit.addEdit(undo);
	}

	/**
	 * Order matters: remove from the old content, switch the container, add to the new content,
	 * then notify relationships, all in one edit. A null newContainer only detaches the element.
	 */
	public synchronized void changeContainer(ElementContainer newContainer, PDiagramEdit edit) {
		if( getContainer() != null ) {
			ElementContainer c = getContainer();
			ElementContainer.Contents cc =  c.getContent();
			cc.removeSubelement(this, edit);
		}
		setContainer(newContainer, edit);
		if( getContainer() != null ) {
			ElementContainer c = getContainer();
			ElementContainer.Contents cc =  c.getContent();
			cc.addSubelement(this,edit);
		}
		notifyContainerChanged(edit);
	}
	public boolean isRealContainer() {return isRealContainer;}
	public void setIsRealContainer(boolean b) { isRealContainer = b; }
	
	public boolean isDescendantOf(ElementContainer container) {
		ElementContainer co = getContainer();
		// Walks every ancestor, including the diagram. A null argument never matches.
		while( co != null ) {
			if( co == container ) return true;
			co = co.getContainer();
		}
		return false;
	}
	
	protected synchronized void notifyContainerChanged(PDiagramEdit edit) {
		// recalculate all relations, iterating over a copy of the list
		Vector<RelationshipElement> dummyList = (Vector<RelationshipElement>)relationshipList.clone();
		for(Enumeration<RelationshipElement> e = dummyList.elements() ; e.hasMoreElements() ; ) {
			RelationshipElement r = e.nextElement();
			r.containerChanged(this,edit);
		}
	}
	/**
	 * Recomputes only when the changed element is a container that holds this element at some
	 * depth.
	 */
	protected void containerChanged(ViewElement diagramElement, PDiagramEdit edit) {
		if( diagramElement instanceof ElementContainer ) {
			if( this.isDescendantOf((ElementContainer)diagramElement) ) 
				notifyContainerChanged(edit);
		}
	}
	
	/**
	 * Climbs from the first element's container until every other element descends from it. With a
	 * in X and b in Y inside X, the result is X. Returns null for no elements, for a first element
	 * without a container, or when no ancestor is shared.
	 */
	public static ElementContainer getCommonNearestAncestor(ViewElement[] elements) {
		if( (elements == null) || (elements.length == 0) ) return null;
		if( elements.length == 1 ) return elements[0].getContainer();
		ElementContainer ec0 = elements[0].getContainer();
		if( ec0 != null ) {
			for(int i = 1 ; i < elements.length ; i++) {
				while( ! elements[i].isDescendantOf(ec0) ) {
					ec0 = ec0.getContainer();
					if( ec0 == null ) return null;
				}
			}
		}
		return ec0;
	}
	
	protected ViewElement[] getSuperordinateElements() {
		return null;
	}
	
	public void addDependedElements(ViewElementList list) {
		// Adds a relationship only if it is not yet covered and all its connected elements are
		// covered, directly or through an ancestor.
		l1:
		for(Enumeration<RelationshipElement> e = getRelatedElements() ; e.hasMoreElements() ; ) {
			RelationshipElement r = e.nextElement();
			if( list.contains(r, true) ) continue;
			ViewElement ve[] = r.getConnectedElements();
			for(int i = 0 ; i < ve.length ; i++) {
				if( ! list.contains(ve[i], true) )
					continue l1;
			}
			list.add(r);
		}
	}
	
	public void removeFromDiagram(PDiagramEdit edit) {
		ElementContainer cc = getContainer();
		// When the content reports nothing removed, no removal is recorded and no relationship is
		// notified.
		if( !cc.getContent().removeSubelement(this, edit) ) return;
		if( edit != null ) edit.addRemovedElement(this);
		this.removed(edit);
	}
	
	protected boolean isDrawNeeded(DrawingOption drawingOption) {
	    Rectangle updateArea = drawingOption.getUpdateArea();
	    // A null update area means the whole view is redrawn.
	    if( updateArea == null ) return true;
	    return updateArea.intersects(getValidateArea());
	}
	
	public void raise() {
	    VersionedDiagram vd = getVersionedDiagram();
	    Resource resource = vd.getResource();
		// Held while the edit is built and applied, and released in finally even on exceptions.
		// The diagram is updated only when the order actually changed.
		vd.writeLock();
		try {
			PDiagramEdit edit = new PDiagramEdit(vd, 4,resource.getName("elementRaise",getElementName()), this);
			if( getContainer().getContent().raiseElement(this, edit) )
				vd.update(edit);
		}
		finally {vd.writeUnlock();}
	}
	public void lower() {
	    VersionedDiagram vd = getVersionedDiagram();
        Resource resource = vd.getResource();
	    vd.writeLock();
		try {
			PDiagramEdit edit = new PDiagramEdit(vd, 4,resource.getName("elementLower",getElementName()), this);
			if( getContainer().getContent().lowerElement(this, edit) )
				vd.update(edit);
		}
		finally {vd.writeUnlock();}
	}
	
	public void setElementID(int elementID_) {
		this.elementID_ = elementID_;
	}
	public int getElementID() {
        // Values of zero or less count as unassigned. The element takes the diagram's next ID and
        // advances the counter, so an ID is assigned once. Without a diagram it returns -1 and
        // stays unassigned.
        if(elementID_ <= 0) {
            if (getVersionedDiagram() == null) return -1;
            
            int id = getVersionedDiagram().getNextElementID();
            getVersionedDiagram().incrementNextElementID();
            setElementID(id);
        }
        return elementID_;
	}

    /**
     * 親要素のID を文字列化してXMLにして出力する.
     * @return 親要素のID を文字列化したXMLの属性 (container="ID")。親がない場合はnull。
     */
    public String createXMLParentID() {
        ElementContainer parent = getContainer();
        // Top-level elements get no attribute. The leading space lets the result be appended to an
        // attribute list, e.g. ` container="12"`. A parent of another type yields `container=""`.
        if(parent == null || parent instanceof VersionedDiagram) return null;
        StringBuffer outstr = new StringBuffer();
        outstr.append(" container=\"");
        if(parent instanceof ViewElement) {
            outstr.append(((ViewElement)parent).getElementID());
        } else if(parent instanceof StateSubregion) {
            // A subregion has no ID of its own, so the ID of the state symbol that owns it is
            // written.
            outstr.append(((StateSymbol)((StateSubregion)parent).getContainer()).getElementID());
        }
        outstr.append("\"");
        return outstr.toString();
    }
    
	public void setForegroundColor(Color newcol) {
	}
	
	public synchronized void setForegroundColorImpl(Color newcol) {
		// Only RGB is copied, so the foreground is always opaque. The background keeps alpha.
		foregroundColor = new Color(newcol.getRed(), newcol.getGreen(), newcol.getBlue());
	}
	public Color getForegroundColor() {
		return foregroundColor;
	}
	public Color getBackgroundColor() {
		return bgColor_;
	}
	public void setBackground(Color newcol) {
		// Null or equal colors change nothing. Otherwise bgColor_ must already be set and the
		// element must belong to a diagram. The change is applied first, then recorded as one
		// undoable edit.
		if ((newcol != null) && (!bgColor_.equals(newcol))) {
			VersionedDiagram nowdiag = getVersionedDiagram();
			String name = nowdiag.getResource().getName("changeColor");
			PDiagramEdit diagramEdit = new PDiagramEdit(nowdiag, 3, name, this);
			final Color oldColor = bgColor_;
			setBackgroundColorImpl(newcol);
			Rectangle validateBounds = getBounds();
			AbstractUndoableEdit undo = new AbstractUndoableEdit() {
				public void undo() throws CannotUndoException {
					super.undo();
					setBackgroundColorImpl(oldColor);
				}
				public void redo() throws CannotRedoException {
					super.redo();
					setBackgroundColorImpl(newcol);
				}
			};
			diagramEdit.addEdit(undo,validateBounds);
			nowdiag.update(diagramEdit);
			nowdiag.validate();
		}

	}

	public boolean isSkeltonMode() {return false;}


	public synchronized void setBackgroundColorImpl(Color newcol) {
	    bgColor_ = new Color(newcol.getRed(), newcol.getGreen(), newcol.getBlue(), newcol.getAlpha());
	}

	public int getLineThickness() {return lineThickness;}
	public void setLineThickness(int newLineThickness) {
		setLineThicknessImpl(newLineThickness);
	}
	public synchronized void setLineThicknessImpl(int lineThickness_) {
		// Non-positive values become 1, e.g. 0 or -3 gives 1.
		if(lineThickness_ > 0) lineThickness = lineThickness_;
		else lineThickness = 1;
	}
    /**
     * Xpathにて扱うパス知名.
     *
     */
    public String getPathName() {
        String name = getName();
        if (name == null) {
            name = getElementName();
        }
        return name;
    }
   /**
    * change color of elemnet.
    * @param oldBkColors
    * @param newBkColors
    * @param oldFgColors
    * @param newFgColors
    */
    public void changeElementColor(Hashtable<String, Color> oldBkColors, Hashtable<String, Color> newBkColors, Hashtable<String, Color> oldFgColors, Hashtable<String, Color> newFgColors, boolean changeall) {
    	Color oldcolor = null;
		Color newcolor = null;
    	if((oldBkColors  != null) && (newBkColors  != null)) {
    		oldcolor = oldBkColors.get(getElementKeyName());
    		newcolor = newBkColors.get(getElementKeyName());
    		if((getBackgroundColor() != null) && (newcolor != null)) {
    			// With changeall, every element with an entry for its key name is recolored.
    			// Otherwise only those whose current color equals the old color for that key are
    			// recolored.
    			if (changeall || (getBackgroundColor().equals(oldcolor) && (newcolor != null))) {
    				setBackgroundColorImpl(newcolor);
    			}
    		}
    	}
    	if((oldFgColors  != null) && (newFgColors  != null)) {
     		oldcolor = oldFgColors.get(getElementKeyName());
     		newcolor = newFgColors.get(getElementKeyName());
      		if((getForegroundColor() != null) && (newcolor != null)) {
      			if (changeall || (getForegroundColor().equals(oldcolor) && (newcolor != null))) {
       		        setForegroundColorImpl(newcolor);
    		    }
      		}
    	}
		// Containers pass the same tables down so nested elements are recolored too.
		if (this instanceof ElementContainer) {
			((ElementContainer)this).getContent().changeElementColor(oldBkColors, newBkColors, oldFgColors, newFgColors, changeall);
		}
    }
    
    public abstract Line2D.Double getNormal(Point point);

}
