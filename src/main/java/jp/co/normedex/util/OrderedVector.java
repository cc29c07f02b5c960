/*
 * Wraps a Vector and keeps it ordered by an optional Comparator. Adds, inserts and replacements
 * clear isSorted_, and when autoSort_ is on they re-sort the whole vector in place with a
 * recursive quicksort. Removals keep the existing order, so they never clear the flag. Every
 * lookup goes through bsearch, which binary-searches when isSorted_ holds and otherwise scans
 * linearly, using the comparator if set or equals if not.
 */
package jp.co.normedex.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class OrderedVector implements Cloneable,Serializable{
	Vector vector_;
	Comparator comparator_;
	/**
	 * When true, each add, insert or set re-sorts the whole vector; constructors only allow it
	 * with a non-null comparator.
	 */
	boolean autoSort_;
	/**
	 * Decides whether bsearch may binary-search; it is only set true when a comparator exists and
	 * the contents are known to be ordered.
	 */
	boolean isSorted_;

	public OrderedVector(){
		vector_ = new Vector();
		comparator_ = null;
		autoSort_ = false;
		isSorted_ = false;
	}
	public OrderedVector(int initialCapacity){
		vector_ = new Vector(initialCapacity);
		comparator_ = null;
		autoSort_ = false;
		isSorted_ = false;
	}
	public OrderedVector(int initialCapacity,int capacityIncrement){
		vector_ = new Vector(initialCapacity,capacityIncrement);
		comparator_ = null;
		autoSort_ = false;
		isSorted_ = false;
	}
	public OrderedVector(Comparator comparator){
		vector_ = new Vector();
		comparator_ = comparator;
		// With a comparator the empty vector already counts as sorted, and auto-sorting is on by
		// default.
		autoSort_ = (comparator != null);
		isSorted_ = (comparator != null);
	}
	public OrderedVector(Comparator comparator,boolean autoSort){
		vector_ = new Vector();
		comparator_ = comparator;
		// autoSort is ignored without a comparator, since there is nothing to sort by.
		autoSort_ = ((comparator != null) ? autoSort : false);
		isSorted_ = (comparator != null);
	}
	public OrderedVector(Comparator comparator,int initialCapacity){
		vector_ = new Vector(initialCapacity);
		comparator_ = comparator;
		autoSort_ = (comparator != null);
		isSorted_ = (comparator != null);
	}
	public OrderedVector(Comparator comparator,boolean autoSort,int initialCapacity){
		vector_ = new Vector(initialCapacity);
		comparator_ = comparator;
		autoSort_ = ((comparator != null) ? autoSort : false);
		isSorted_ = (comparator != null);
	}
	public OrderedVector(Comparator comparator,
						 int initialCapacity,int capacityIncrement)
	{
		vector_ = new Vector(initialCapacity,capacityIncrement);
		comparator_ = comparator;
		autoSort_ = (comparator != null);
		isSorted_ = (comparator != null);
	}
	public OrderedVector(Comparator comparator,boolean autoSort,
						 int initialCapacity,int capacityIncrement)
	{
		vector_ = new Vector(initialCapacity,capacityIncrement);
		comparator_ = comparator;
		autoSort_ = ((comparator != null) ? autoSort : false);
		isSorted_ = (comparator != null);
	}

	public Comparator comparator() {return comparator_;}
	public boolean autoSort() {return autoSort_;}
	public boolean isSorted() {return isSorted_;}
	public void setComparator(Comparator comparator,boolean autoSort)
	{
		// Dropping the comparator keeps autoSort_ as given, but it has no effect because every
		// sort trigger also checks comparator_.
		if(comparator == null){
			comparator_ = null;
			autoSort_ = autoSort;
			isSorted_ = false;
			return;
		}
		// Same comparator instance: only the auto-sort flag can change, and turning it on sorts
		// only if order is not already known.
		if(comparator_ == comparator){
			if(autoSort_ != autoSort){
				autoSort_ = autoSort;
				if(autoSort && !isSorted_) sort();
			}
			return;
		}
		comparator_ = comparator;
		autoSort_ = autoSort;
		// A new comparator invalidates the earlier order, so lookups fall back to linear scans
		// until sort() runs.
		isSorted_ = false;
		if(autoSort_) sort();
	}
	public void setAutoSort(boolean autoSort)
	{
		if(autoSort_ != autoSort){
			autoSort_ = autoSort;
			if(autoSort && !isSorted_) sort();
		}
	}

	public void addValues(Enumeration e) {
		while(e.hasMoreElements()) vector_.addElement(e.nextElement());
		// All elements are appended first and the vector is sorted once at the end, not once per
		// element.
		isSorted_ = false;
		if(comparator_ != null && autoSort_) sort();
	}
	public void addValues(Iterator it) {
		while(it.hasNext()) vector_.addElement(it.next());
		isSorted_ = false;
		if(comparator_ != null && autoSort_) sort();
	}
	public void copyInto(Object anArray[]) {
		vector_.copyInto(anArray);
	}
	public void trimToSize() {
		vector_.trimToSize();
	}
	public void ensureCapacity(int minCapacity) {
		vector_.ensureCapacity(minCapacity);
	}
	public void setSize(int newSize) {
		vector_.setSize(newSize);
	}
	public int capacity() {
		return vector_.capacity();
	}
	public int size() {
		return vector_.size();
	}
	public boolean isEmpty() {
		return vector_.isEmpty();
	}
	public Enumeration elements() {
		return vector_.elements();
	}
	public Object elementAt(int index) {
		return vector_.elementAt(index);
	}
	public Object firstElement() {
		return vector_.firstElement();
	}
	public Object lastElement() {
		return vector_.lastElement();
	}
	public boolean contains(Object elem) {
		// contains and the indexOf family match by the comparator whenever one is set, so any
		// element comparing 0 counts as a hit.
		return (indexOf(elem) != -1);
	}
	public int indexOf(Object elem) {
		// On a sorted vector a forward search settles on the lowest index of a run of equal
		// elements, a backward one on the highest.
		return bsearch(elem,0,size()-1,true);
	}
	public int indexOf(Object elem,int index) {
		return bsearch(elem,index,size()-1,true);
	}
	public int lastIndexOf(Object elem) {
		return bsearch(elem,0,size()-1,false);
	}
	public int lastIndexOf(Object elem,int index) {
		// Searches 0..index inclusive, scanning from or settling toward the high end.
		return bsearch(elem,0,index,false);
	}

	public void removeElementAt(int index) {
		vector_.removeElementAt(index);
		// An emptied vector with a comparator is marked sorted again, as the constructors do for a
		// new one.
		if(size() == 0 && comparator_ != null) isSorted_ = true;
	}
	public void setElementAt(Object obj,int index) {
		// A replaced element may land out of order anywhere, so the flag is cleared before the
		// optional full re-sort.
		vector_.setElementAt(obj,index);
		isSorted_ = false;
		if(comparator_ != null && autoSort_) sort();
	}
	public void insertElementAt(Object obj,int index) {
		// With autoSort_ on, the given index only holds until the re-sort moves the element.
		vector_.insertElementAt(obj,index);
		isSorted_ = false;
		if(comparator_ != null && autoSort_) sort();
	}
	public void addElement(Object obj) {
		vector_.addElement(obj);
		isSorted_ = false;
		if(comparator_ != null && autoSort_) sort();
	}
	
	public void removeElement(Object obj) {
		// Found through indexOf, so with a comparator the first element comparing equal is
		// removed, which need not be obj itself.
		int index = indexOf(obj);
		if(index != -1) removeElementAt(index);
	}
	public void removeAllElements() {
		vector_.removeAllElements();
		if(comparator_ != null) isSorted_ = true;
	}

	public synchronized Object clone()throws CloneNotSupportedException{
		// super.clone copies the flags; the Vector is cloned so the two objects don't share
		// storage, while the comparator instance is shared.
		OrderedVector clone =(OrderedVector)super.clone();
		clone.vector_ = (Vector)vector_.clone();
		clone.comparator_ = comparator_;
		return clone;
	}

	final synchronized int bsearch(Object elem,int index0,int index1,boolean forward){
		// A null elem is never found, so equals and compare never get null as their first
		// argument.
		if(elem == null) return -1;
		if(!isSorted_){
			// 仕方がないので総当たりで探す
			int i;
			int dir = (forward ? 1 : -1);
			// Walks up from index0 or down from index1; the bounds in the loop condition end it at
			// the far end, so forward over 2..4 visits 2, 3, 4.
			for(i=(forward ? index0 : index1);i>=index0 && i<=index1;i+=dir){
				if(comparator_ == null){
					if(elem.equals(elementAt(i))) return i;
				}else{
					if(comparator_.compare(elem,elementAt(i)) == 0) return i;
				}
			}
			return -1;
		}
		return bsearchBody(elem,index0,index1,forward);
	}
	private final synchronized int bsearchBody(Object elem,int index0,int index1,boolean forward){
		// An empty range means not found; each call halves [index0,index1], so 0..6 tests mid 3
		// and then 0..2 or 4..6.
		if(index0 > index1) return -1;
		// 二分検索
		int mid = (index0+index1)/2;
		Object midElem = elementAt(mid);
		if(comparator_.compare(elem,midElem) == 0){
			// 見つかった、あとは dir の方向に進んで dir と反対方向に同じ値がある
			// 一番端（dirの方向）を見つける
			int n = mid;
			int dir = (forward ? -1 : 1);
			int i;
			// Example: [1,2,2,2,3] searched forward for 2 matches at mid 2, then steps to index 1
			// (equal) and 0 (not equal), returning 1.
			for(i=(forward ? mid-1 : mid+1);i>=index0 && i<=index1;i+=dir){
				if(comparator_.compare(elem,elementAt(i)) == 0){
					// 同値のものがある
					n = i;
				}else break;
			}
			return n;
		}else if(comparator_.compare(elem,midElem) < 0){
			// 小さい方で検索
			return bsearchBody(elem,index0,mid-1,forward);
		}else{
			// 大きい方で検索
			return bsearchBody(elem,mid+1,index1,forward);
		}
	}

	public synchronized void sort() {
		// Without a comparator sort does nothing and isSorted_ stays false.
		if(comparator_ == null) return;
		// An empty vector gives h = -1, which returns at once and still marks the vector sorted.
		qsortBody(0,size()-1);
		isSorted_ = true;
    }
	private final synchronized void qsortBody(int l,int h){
        if(h<=l) return ;
        int low = l;
        int high= h;
        // The pivot is the middle element's value, held as an object, so later swaps don't change
        // what the scans compare against.
        Object stan = vector_.elementAt((l+h)/2);
		Object tmp;
        while(low<=high){
            // low stops at the first element not less than the pivot and high at the first not
            // greater; the h and l guards keep both scans inside the range.
            while(low<h){
                tmp = vector_.elementAt(low);
				if(comparator_.compare(tmp,stan) >= 0) break;
                low++;
            }
            while(high>l){
                tmp = vector_.elementAt(high);
				if(comparator_.compare(tmp,stan) <= 0) break;
                high--;
            }
            // Out-of-place pairs are swapped, then both indices step past them; when low equals
            // high there is nothing to swap.
            if(low<=high){
                if(low < high){
                    Object o_h=vector_.elementAt(high);
                    Object o_l=vector_.elementAt(low);
					vector_.setElementAt(o_l,high);
					vector_.setElementAt(o_h,low);
                }
                low++;
                high--;
            }
        }
        // Once the indices cross, the two sides l..high and low..h are sorted recursively.
        if(l<high) qsortBody(l,high);
        if(low<h)  qsortBody(low,h);
    }
}
