/*
 * Declares one shared constant, UML, for every implementing type.
 */
package jp.co.normedex.cardion.spec.model;

/**
 * UML擬似属性。
 * 
 */
public interface Uml {
    public static final String UML = "UML";
}
