/*
 * Three-way ordering callback; OrderedVector treats a zero result as equal elements.
 */
package jp.co.normedex.util;

public interface Comparator {
	public abstract int compare(Object o1, Object o2);
}
