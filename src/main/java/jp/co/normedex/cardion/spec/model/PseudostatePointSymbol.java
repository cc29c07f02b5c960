/*
 * Base for pseudostate symbols attached to a state's edge. getBaseSymbol scans the container's
 * content for the first StateSymbol whose getEdge gives a non-negative result for this symbol's
 * bounds. If none matches it keeps the container, and it lifts a StateSubregion to its own
 * container.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.util.Iterator;

/**
 * ステートの辺にくっつける擬似状態の実装親
 */
public abstract class PseudostatePointSymbol extends PseudostateSymbol
	implements OnEdgedSymbol
{
	public PseudostatePointSymbol(Dimension size) { super(size); }

	public ElementContainer getBaseSymbol() {
		// 直接、ステートの下位に含まれていたらそのステートシンボル
		// 一段階エッジの延長で拾う
		ElementContainer baseState = getContainer();
		Iterator<ViewElement> viter = baseState.getContent().iterator();
		while (viter.hasNext()) {
			ViewElement nowelem = viter.next();
			if (nowelem instanceof StateSymbol == false) continue;
			if (((StateSymbol)nowelem).getEdge(getBounds()) < 0) continue;
			baseState = (StateSymbol)nowelem;
			break;
		}
		// ステートの下請け(サブステート)に入っていたらその親ステートの
		// シンボルへ転出する
		if (baseState instanceof StateSubregion)
			baseState = baseState.getContainer();
		return baseState;
	}

}
