package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

import jp.co.normedex.cardion.spec.Resource;

/**
 * The class to manage Vector of element class.
 *
 */
public class ViewElementList {
	/**
	 * Order is kept; elements(true) walks it back to front.
	 */
	private Vector<ViewElement> list;

	/**
	 * to init variables.
	 *
	 */
	public ViewElementList() {
		list = new Vector<ViewElement>();
	}
	
	public void add(ViewElement element) {
		list.add(element);
	}
	/**
	 * add all to variable list.
	 *
	 * @param element to add.
	 */
	public void addAll(ViewElementList element) {
		list.addAll(element.list);
	}

	/**
	 * insert element delivered from parameter.
	 *
	 * @param index index inserted.
	 * @param elements to insert.
	 */
	public void insertAt(int index, ViewElement element) {
		list.insertElementAt(element, index);
	}
	public void remove(ViewElement element) {
		list.remove(element);
	}
	
	/**
	 * To determine if the parameter element is contained.
	 * If parameters recurse is true, judge next: 
	 *     1) judge if the element is contained in the list,
	 *     2) or one of its ancestor containers is contained in the list
	 *     
	 * if parameters recurse is false, judge next: 
	 *     1) judge if the element is contained in the list.
	 *
	 * @param element to compare
	 * @param recurse recursive or not
	 * @return true: contained
	 *         false: not
	 */
	public synchronized boolean contains(ViewElement element, boolean recurse) {
		// With recurse, an element counts as contained when any ancestor is in the list. For
		// example, a list holding container X contains every element inside X.
		if(list.contains(element)) return true;
		if( recurse ) {
			ElementContainer co = element.getContainer();
			while(co != null) {
				if(list.contains(co)) return true;
				co = co.getContainer();
			}
		}
		return false;
	}

	public Enumeration<ViewElement> elements() {
		return elements(false);
	}
	/**
	 * return enumeration.<br>
	 * <p>If delivered parameter is true, return reverse list</p> 
	 * @param reverse true: reverse, false: seq
	 * @return enumuration
	 */
	public Enumeration<ViewElement> elements(boolean reverse) {
		if( reverse ) {
			return new ReverseEnumerator();
		}
		else {
			// Enumerates a snapshot, so callers may add or remove elements while iterating.
			Vector worklist = new Vector(list);
			return worklist.elements();
		}
	}

	public Iterator<ViewElement> iterator() {
		return list.iterator();
	}

	public int size() {
		return list.size();
	}
	public boolean isEmpty() {
		return list.isEmpty();
	}

	public ViewElement getFirst() {
		return list.firstElement();
	}

	public ViewElement getLast() {
		return list.lastElement();
	}

	public ViewElementList deepClone() {
		Hashtable referenceTable = new Hashtable();
		// References are replaced only after every copy exists and is in referenceTable. Each copy
		// can then be pointed at other copies instead of originals.
		ViewElementList newList = deepClone(null, referenceTable);
		for(Enumeration e = newList.elements() ; e.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)e.nextElement();
			element.replaceReferences(referenceTable);
		}
		return newList;
	}
	synchronized ViewElementList deepClone(ElementContainer parent, Hashtable referenceTable) {
		ViewElementList newList = new ViewElementList();
		for(Enumeration e = elements() ; e.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)e.nextElement();
			// A null clone is skipped. Each copy gets parent as its container without undo.
			ViewElement newElement = element.clone(referenceTable);
			if(newElement != null) {
				newElement.setContainer(parent, null);
				newList.add(newElement);
				referenceTable.put(element, newElement);
			}
		}
		return newList;
	}
	
	/**
	 * Return new list of this list.
	 * But objectes this list include, make reference from new list.
	 * @return list to clone
	 */
	public synchronized ViewElementList shallowClone() {
		ViewElementList newList = new ViewElementList();
		for(Enumeration e = elements() ; e.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)e.nextElement();
			newList.add(element);
		}
		return newList;
	}
	
	public synchronized Rectangle getBounds() {
		// Returns null for an empty list. Otherwise returns the union of all element bounds.
		if( list.size() == 0 ) return null;
		Enumeration e = elements();
		Rectangle bounds = ((ViewElement)e.nextElement()).getBounds();
		while(e.hasMoreElements()) {
			bounds.add( ((ViewElement)e.nextElement()).getBounds() );
		}
		return bounds;
	}
	public synchronized Rectangle getValidateArea() {
	    if( list.size() == 0 ) return null;
	    Enumeration e = elements();
	    Rectangle bounds = ((ViewElement)e.nextElement()).getValidateArea();
	    while(e.hasMoreElements()) {
	        bounds.add( ((ViewElement)e.nextElement()).getValidateArea() );
	    }
	    return bounds;
	}
	public synchronized void drawOutline(Graphics g) {
		for(Enumeration e = elements() ; e.hasMoreElements() ; ) {
			((ViewElement)e.nextElement()).drawOutline(g);
		}
	}
	
	public synchronized void translate(int dx, int dy) {
		for(Enumeration e = elements() ; e.hasMoreElements() ; ) {
			ViewElement ve = (ViewElement)e.nextElement();
			ve.translate(dx, dy, null);
		}
	}
	
	public synchronized void removeAll() {
		list.clear();
	}
	
	/**
	 * Return the element name.<br>
	 * If only one element is contained in list, its name is return. If multiple, name for multiple element are returned.
	 *  
	 * @return element name
	 */
	public String getName() {
		ViewElement firstElement = getFirst();
		// getFirst throws NoSuchElementException on an empty list.
		return size() == 1 ? firstElement.getElementName() : Resource.getInstance().getName("elements");
		
	}
	
	public synchronized void toClosed() {
		// Repeats until no relationship has an uncovered endpoint. An endpoint can itself be a
		// relationship, so dropping one can orphan another.
		do {
			ArrayList<ViewElement> delRelations = new ArrayList<ViewElement>();
			for(Enumeration enum1 = elements() ; enum1.hasMoreElements() ; ) {
				ViewElement element = (ViewElement)enum1.nextElement();
				if( !( element instanceof RelationshipElement) ) continue;
				RelationshipElement rel = (RelationshipElement)element;
				ViewElement elms[] = rel.getConnectedElements();
				for(int i = 0 ; i < elms.length ; i++) {
					if( !contains(elms[i], true) ) {
						delRelations.add(element);
						break;
					}
				}
			}
			if( delRelations.size() == 0 ) break;
			for(Iterator<ViewElement> deliter = delRelations.iterator() ; deliter.hasNext() ; ) {
				remove(deliter.next());
			}
		}
		while(true);
	}

	/**
	 * Same test as toClosed, but without changing the list.
	 */
	public synchronized boolean isClosed() {
		for(Enumeration enum1 = elements() ; enum1.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)enum1.nextElement();
			if(!( element instanceof RelationshipElement)) continue;
			RelationshipElement rel = (RelationshipElement)element;
			ViewElement elms[] = rel.getConnectedElements();
			for(int i = 0 ; i < elms.length ; i++) 
				if( !contains(elms[i], true)) return false;
		}
		return true;
	}

	public synchronized boolean isAbsolute() {
		for(Enumeration enum1 = elements() ; enum1.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)enum1.nextElement();
			ViewElement superordinateElements[] = element.getSuperordinateElements();
			if(superordinateElements != null ) {
				for(int i = 0 ; i < superordinateElements.length ; i++) 
					if( !contains(superordinateElements[i], true)) return false;
			}
		}
		return true;
	}
	
	/**
	 * elements() is a snapshot, so relationships added by this pass are not visited again.
	 */
	public synchronized void pack() {
		for(Enumeration e = elements() ; e.hasMoreElements() ; ) {
			ViewElement element = (ViewElement)e.nextElement();
			element.addDependedElements(this);
		}
	}

	public int indexOf(ViewElement element) {
		return (list.indexOf(element));
	}

	public void changeIndexOf(ViewElement element, int newIndex) {
		// newIndex counts after removal. For [a,b,c], changeIndexOf(a,2) gives [b,c,a]. An absent
		// element is simply inserted.
		list.remove(element);
		list.insertElementAt(element, newIndex);
	}
	
	/**
	 * Inner class to display reverse order.
	 *
	 */
	private class ReverseEnumerator implements Enumeration {
		ListIterator enumeration;
		Vector worklist;

		ReverseEnumerator() {
			// Walks a snapshot from the end backwards.
			worklist = new Vector(list);
			enumeration = worklist.listIterator(worklist.size());
		}
		public boolean hasMoreElements() {return enumeration.hasPrevious();}
		public Object nextElement()      {return enumeration.previous();}
	}
	public ViewElement getViewElement(int elementID) {
		Enumeration itr = elements();
		while(itr.hasMoreElements()) {
			ViewElement element = (ViewElement)itr.nextElement();
			// getElementID may assign IDs to elements that lack one.
			if( element.getElementID() == elementID ) return element;
		}
		return null;
	}
	
	public ViewElement elementAt(int index) {
		// Out-of-range indexes return null instead of throwing.
		if(index >= 0 && list.size() > index)
			return list.elementAt(index);
		return null;
	}


	/**
	 * just for debug, walks through this list
	 */
	public void dump() {
	    Iterator iter = list.iterator();
	    while(iter.hasNext()) {
	        iter.next();
	    }
	}

}
