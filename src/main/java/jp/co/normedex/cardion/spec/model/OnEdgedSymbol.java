/*
 * Marks symbols that can be attached to an edge and reports their owning container.
 */
package jp.co.normedex.cardion.spec.model;

public interface OnEdgedSymbol {
    /**
     * 枝に接した形にできるシンボルが所属しているシンボルを取得する。
     */
    public ElementContainer getBaseSymbol();
}
