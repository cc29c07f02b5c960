package jp.co.normedex.cardion.spec.model;

// メンバを持たないマーカーインタフェース。
public interface Resizable {
}
