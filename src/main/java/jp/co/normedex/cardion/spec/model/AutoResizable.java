/*
 * Lets a symbol report and switch whether it sizes itself automatically.
 */
package jp.co.normedex.cardion.spec.model;

public interface AutoResizable {
  
  public boolean getAutoResizeMode();
  
  public void setAutoResizeMode(boolean mode);
  
}
