/*
 * Keeps a container's child view elements in one ViewElementList, with addElement(ViewElement)
 * holding them in ascending list-priority order. Drawing, color changes, reference replacement and
 * container-change notices are passed to each child in turn. ID lookup, counting, max-ID and
 * containment tests can also go down into children that are themselves ElementContainers. The
 * Subelement and raise/lower methods change the list and, given a PDiagramEdit, record an undoable
 * step whose undo and redo call back into addElement, removeElement or the list's changeIndexOf.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

@SuppressWarnings({ "rawtypes" })
public class SimpleElementContainer extends ElementContainerSupport
	implements Cloneable, ElementContainer.Contents {

	// The only store of children; its order decides paint order and is what raiseElement and
	// lowerElement move within.
	private ViewElementList elementList = new ViewElementList();

	public int indexOf(ViewElement element) {
		return elementList.indexOf(element);
	}

	public SimpleElementContainer(ElementContainer owner) {
		super(owner);
	}

	public Enumeration<ViewElement> elements(boolean reverse) {
		return elementList.elements(reverse);
	}

	public Iterator<ViewElement> iterator() {
		return elementList.iterator();
	}

	@Override
	public synchronized void drawElements(Graphics g, DrawingOption option, DrawingMonitor monitor) {
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()) {
			ViewElement element = enumeration.nextElement();
			// Each child draws on its own Graphics copy, so clip, color or transform changes made
			// by one element do not carry over to the next; the copy is disposed right after.
			Graphics cg = g.create();
			element.draw(cg, option, monitor);
			cg.dispose();
		}
	}

	public synchronized void drawOutline(Graphics g) {
		// The owner's bounds are shrunk by one pixel on every side, e.g. (0,0,100,50) becomes
		// (1,1,98,48). Relationship elements are drawn unclipped, while all other children are
		// clipped to that inner area.
		Rectangle bounds = getOwner().getContent().getContainerBounds();
		bounds.grow(-1, -1);
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()) {
			ViewElement element = enumeration.nextElement();
			if (element instanceof RelationshipElement) {
				element.drawOutline(g);
			} else {
				Graphics cg = g.create();
				cg.clipRect(bounds.x, bounds.y, bounds.width, bounds.height);
				element.drawOutline(cg);
				cg.dispose();
			}
		}
	}

	// Walks back from the end while the new element's priority is lower than the one found, so it
	// lands after every element of equal or lower priority. For priorities [1,2,2,5], adding a 2
	// starts at index 4, steps past the 5 to 3, stops at a 2, and gives [1,2,2,2,5]. The index > 0
	// test runs first, so an empty list is never enumerated.
	public synchronized void addElement(ViewElement element) {
		int priority = element.getListPriority();
		Enumeration<ViewElement> e = elementList.elements(true);
		int index = elementList.size();
		while (index > 0 && priority < e.nextElement().getListPriority())
			index--;
		elementList.insertAt(index, element);
	}

	// Inserts at the caller's index with no priority check, so the caller keeps the ordering.
	public synchronized void addElement(ViewElement element,int index){
		     elementList.insertAt(index, element);
	   }

	public synchronized boolean removeElement(ViewElement element) {
		// The check only looks at direct children (non-recursive). When the element is absent,
		// nothing changes and false is returned.
		if (!elementList.contains(element, false)) {
			return false;
		} else {
			elementList.remove(element);
			return true;
		}
	}

	public int getElementCount() {
		return elementList.size();
	}

	public void removeAll() {
		elementList.removeAll();
	}

	@Override
	public ViewElement getElementByElementID(int elementID) {
		Enumeration<ViewElement> enumeration = elementList.elements();
		while (enumeration.hasMoreElements()){
			ViewElement nowelem = enumeration.nextElement();
			if (nowelem.getElementID() == elementID){
				return nowelem;
			} else if (nowelem instanceof ElementContainer){
				ViewElement subelem = ((ElementContainer)nowelem).getContent().getElementByElementID(elementID);
				if (subelem != null){
					return subelem;
				}
			}
		}
		return null;
	}

	public ViewElement elementAt(int index) {
		return elementList.elementAt(index);
	}

	@Override
	public int countElement(boolean isdeep) {
		int count = elementList.size();
		if (isdeep == false){
			return count;
		}
		Enumeration<ViewElement> enumeration = elementList.elements();
		while (enumeration.hasMoreElements()){
			ViewElement nowelem = enumeration.nextElement();
			if (nowelem instanceof ElementContainer){
				count += ((ElementContainer)nowelem).getContent().countElement(isdeep);
			}
		}
		return count;
	}

	@Override
	public int getMaxElementID(boolean isdeep) {
		// Starts from 0, so an empty container gives 0, and so do IDs that are all below 1.
		int maxid = 0;
		Enumeration<ViewElement> enumeration = elementList.elements();
		while (enumeration.hasMoreElements()){
			ViewElement nowelem = enumeration.nextElement();
			int nowid = nowelem.getElementID();
			if (maxid < nowid){
				maxid = nowid;
			}
			if (isdeep==false) {
				continue;
			}
			if (nowelem instanceof ElementContainer){
				nowid = ((ElementContainer)nowelem).getContent().getMaxElementID(isdeep);
				if (maxid < nowid){
					maxid = nowid;
				}
				// A StateSymbol's subregion is also checked, both its own ID and its deep maximum,
				// since the subregion is reached separately from getContent.
				if (nowelem instanceof StateSymbol){
					nowid = ((StateSymbol)nowelem).getSubregion().getElementID();
					if (maxid < nowid){
						maxid = nowid;
					}
					nowid = ((StateSymbol)nowelem).getSubregion().getMaxElementID(isdeep);
					if (maxid < nowid){
						maxid = nowid;
					}
				}
			}
		}
		return maxid;
	}


/* Implementation of interface ElementContainer.Contents */
	public synchronized void changeElementColor( Hashtable<String, Color> oldBkColors, Hashtable<String, Color> newBkColors, Hashtable<String, Color> oldFgColors,
			   Hashtable<String, Color> newFgColors, boolean changeall) {
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()){
			ViewElement element  =enumeration.nextElement();
			element.changeElementColor(oldBkColors, newBkColors, oldFgColors, newFgColors, changeall);
		}
	}


	public synchronized void notifyContainerChanged(PDiagramEdit edit) {
		 ElementContainer owner = getOwner();
		 // Children are only told when the owner is itself a ViewElement; otherwise the call does
		 // nothing.
		 if (!(owner instanceof ViewElement)){
			 return;
		 }

		 ViewElement ownerElement = (ViewElement) owner;
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()){
			ViewElement element  =enumeration.nextElement();
			element.containerChanged(ownerElement, edit);
		}
	}

	public synchronized void notifyContainerChanged( Enumeration<ViewElement> enumeration, PDiagramEdit edit) {
		 ElementContainer owner = getOwner();
		 if (!(owner instanceof ViewElement)){
			 return;
		 }

		 ViewElement ownerElement = (ViewElement) owner;
		// The caller's enumeration is walked instead of this container's own children.
		while (enumeration.hasMoreElements()){
			ViewElement element  =enumeration.nextElement();
			element.containerChanged(ownerElement, edit);
		}
	}


	public synchronized void ownerRemoved(VersionedDiagram diagram, PDiagramEdit edit) {
		Enumeration<ViewElement> e = elements();
		// Copies the children first, so that any removal made while handling one element cannot
		// disturb the enumeration.
		ArrayList list = new ArrayList();
		while (e.hasMoreElements()) {
			ViewElement element = e.nextElement();
			list.add(element);
		}

		while (!list.isEmpty()){
			((ViewElement)list.get(0)).removeFromDiagram( edit);
			list.remove(0);
		}
	}

	public Rectangle getBounds() {
		return elementList.getBounds();
	}

	public Rectangle getValidateArea() {
		return elementList.getValidateArea();
	}

	public synchronized boolean contains(ViewElement element, boolean recursive){
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()){
			ViewElement elm = enumeration.nextElement();
			if (element == elm) {
				return true;
			}
			if (recursive == false) {
				continue;
			}
			if (elm instanceof ElementContainer){
				if 	(((ElementContainer)elm).contains( element, recursive)){
					return true;
				}
			}
		}
		return false;
	}

	public synchronized SimpleElementContainer clone(ElementContainer owner, Hashtable referenceTable) {
		try {
			// super.clone copies fields shallowly, so the list is replaced by a deep clone under
			// the new owner. referenceTable is passed through to that deep clone. Because the
			// class is Cloneable, the catch turns an impossible failure into InternalError.
			SimpleElementContainer clone = (SimpleElementContainer)super.clone();
			clone.setOwner(owner);
			clone.elementList = elementList.deepClone( owner, referenceTable);
			return clone;
		} catch (java.lang.CloneNotSupportedException e){
			throw new InternalError(e.toString());
		}
	}

	public synchronized void replaceReferences(Hashtable referenceTable) {
		Enumeration<ViewElement> enumeration = elements();
		while (enumeration.hasMoreElements()){
			ViewElement element  =enumeration.nextElement();
			element.replaceReferences(referenceTable);
		}
	}


	// Being static, this locks on the class rather than on any container instance.
	public static synchronized void replaceReferences(Enumeration<ViewElement> enumeration, Hashtable referenceTable){
		while (enumeration.hasMoreElements()){
			ViewElement element  =enumeration.nextElement();
			element.replaceReferences(referenceTable);
		}
	}

	// The element goes in at its priority position. Undo removes it and redo re-adds it by
	// priority again, so the position is recomputed each time rather than remembered. Nothing is
	// recorded when edit is null.
	public void addSubelement(final ViewElement element, PDiagramEdit edit) {
		addElement(element);
		if (edit != null) {
			AbstractUndoableEdit undo = new AbstractUndoableEdit(){
				private static final long serialVersionUID = -4840851205358938521L;

				@Override
				public void undo() throws CannotUndoException{
					super.undo();
					removeElement(element);
				}

				@Override
				public void redo() throws CannotRedoException{
					super.redo();
					addElement(element);
				}
			};
			edit.addEdit(undo, element.getValidateArea());
		}
	}

	public void addSubelements(ViewElementList elements, PDiagramEdit edit) {
		Enumeration<ViewElement> e = elements.elements();
		while(e.hasMoreElements()){
			ViewElement element = e.nextElement();
			addSubelement(element, edit);
		}
	}

	// A non-child gives false and records no undo step. Undo re-inserts by priority, not at the
	// index the element had before.
	public boolean removeSubelement(final ViewElement element, PDiagramEdit edit) {
		if (!removeElement(element)){
			return false;
		}
		if (edit != null){
			AbstractUndoableEdit undo = new AbstractUndoableEdit(){
				private static final long serialVersionUID = -6874139294133892066L;
				@Override
				public void undo() throws CannotUndoException{
					super.undo();
					addElement(element);
				}
				@Override
				public void redo() throws CannotRedoException{
					super.redo();
					removeElement(element);
				}
			};
			edit.addEdit(undo, element.getValidateArea());
		}
		return true;
	}

	public void removeSubelements(ViewElementList elements, PDiagramEdit edit) {
		Enumeration<ViewElement> e = elements.elements();
		while(e.hasMoreElements()){
			ViewElement element = e.nextElement();
			removeSubelement(element, edit);
		}
	}

	// All relationship elements are translated in a first pass, then every other element in a
	// second pass.
	public void translateElements(int x, int y, PDiagramEdit edit) {
		Enumeration<ViewElement> e = elements();
		while (e.hasMoreElements()){
			ViewElement element = e.nextElement();
			if (element instanceof RelationshipElement)
				element.translate(x, y, edit);
		}
		e = elements();
		while (e.hasMoreElements()){
			ViewElement element = e.nextElement();
			if (!(element instanceof RelationshipElement))
				element.translate(x, y, edit);
		}
	}


	// Finds the last slot before any higher-priority element by counting back from the end. The
	// element's own entry is counted too. For [1,2,2,5], raising a 2 stops at index 2.
	public boolean raiseElement(ViewElement element, PDiagramEdit edit) {
		int priority = element.getListPriority();
		Enumeration<ViewElement> e = elementList.elements(true);
		int newIndex = elementList.size() -1;
		while (e.hasMoreElements() && priority < e.nextElement().getListPriority() )
			newIndex--;
		return changeIndexOf( element, newIndex, edit);
	}

	// Finds the first slot after all lower-priority elements. For [1,2,2,5], lowering a 2 gives
	// index 1.
	public boolean lowerElement(ViewElement element, PDiagramEdit edit) {
		int priority = element.getListPriority();
		Enumeration<ViewElement> e = elementList.elements();
		int newIndex = 0;
		while (e.hasMoreElements() && priority > e.nextElement().getListPriority() )
			newIndex++;
		return changeIndexOf( element, newIndex, edit);
	}

	private boolean changeIndexOf(final ViewElement element, final int newIndex, final PDiagramEdit edit){
		final int oldIndex = elementList.indexOf(element);
		// When the element is already at the target index, false is returned and nothing is
		// recorded.
		if ( newIndex == oldIndex)
			return false;

		elementList.changeIndexOf( element, newIndex);
		// edit is used without a null check, so callers must pass one whenever the index changes.
		// Undo moves the element back to oldIndex, which was captured before the move.
		AbstractUndoableEdit undo = new AbstractUndoableEdit(){

			private static final long serialVersionUID = -5925370210025292449L;

			@Override
			public void undo() throws CannotUndoException{
				super.undo();
				elementList.changeIndexOf( element, oldIndex);
			}

			@Override
			public void redo() throws CannotRedoException{
				super.redo();
				elementList.changeIndexOf( element, newIndex);
			}
		};
		edit.addEdit( undo, element.getValidateArea());
		return true;
	}

}
