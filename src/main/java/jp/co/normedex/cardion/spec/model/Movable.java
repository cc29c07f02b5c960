package jp.co.normedex.cardion.spec.model;

/**
 * 「図の移動」を表すインターフェース。
 *
 */
public interface Movable {
}
