/*
 * Models a branch pseudostate drawn as a 50 by 30 diamond. The factory applies the diagram's
 * branch colours and line thickness, while newInstance only attaches the symbol to a diagram.
 * contains tests points against the diamond in symbol-local coordinates. getInterSection finds
 * where a line from the centre meets the diamond's edge. The symbol refuses transitions to or from
 * itself.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

import jp.co.normedex.cardion.spec.Resource;

public class BranchSymbol extends PseudostateSymbol {
  static private final int BRANCH_WIDTH  = 50, BRANCH_HEIGHT = 30;
  /**
   * Corners run top, left, bottom, right, so edge i joins corner i to corner i+1, and edge 3 wraps
   * back to the top.
   */
  static private final int[] branchPolygonX = {
    BRANCH_WIDTH / 2, 0, BRANCH_WIDTH / 2, BRANCH_WIDTH};
  static private final int[] branchPolygonY = {
    0, BRANCH_HEIGHT / 2, BRANCH_HEIGHT, BRANCH_HEIGHT / 2};

  static private final Polygon branchPolygon = new Polygon(
    branchPolygonX, branchPolygonY, 4);
  
  /**
   * Uses the same corner order as the diamond, one pixel smaller, which keeps the outline inside
   * the 50 by 30 box.
   */
  static public final Polygon branchOutlinePolygon = new Polygon(
  	new int[]{BRANCH_WIDTH / 2 - 1, 0, BRANCH_WIDTH / 2 - 1, BRANCH_WIDTH - 2},
  	new int[]{0, BRANCH_HEIGHT / 2 - 1, 28, BRANCH_HEIGHT / 2 -1 },
  	4);

  public static SymbolFactory getFactory(final StateDiagram diagram) {
    return new SymbolFactory(diagram, new BranchSymbol() ) {

		protected void initializeSymbol(PDiagramEdit edit) {
			BranchSymbol symbol = (BranchSymbol) getSymbol();
			VersionedDiagram diag = symbol.getVersionedDiagram();
			// Colours and thickness are applied only when the symbol already has a versioned
			// diagram; otherwise it keeps its defaults.
			if(diag!=null){
				symbol.setBackgroundColorImpl(diag.getBackgroundColorTable().get( "branchSymbol"));
				symbol.setForegroundColorImpl(diag.getForegroundColorTable().get( "branchSymbol"));
				symbol.setLineThicknessImpl(diag.getLineThicknessTable().get( "branchSymbol"));	
			}
		}
    	
    };
  }

  public static BranchSymbol newInstance(final StateDiagram diagram) {
  	BranchSymbol symbol = new BranchSymbol();
  	symbol.setContainer(diagram , null);
  	return symbol;
  }

  private BranchSymbol() {
    super(new Dimension(BRANCH_WIDTH, BRANCH_HEIGHT));
  }

  public String getElementKeyName() {
    return "branchSymbol";
  }
  
  public String getElementName(){
      return Resource.getInstance().getName(getElementKeyName());
  }
  
  protected synchronized void drawSymbol(Graphics g, DrawingOption option) {
  }
  
  protected Point getTextOffset() {
    Dimension size = getSize();
    // For the default width of 50 the offset is (60, 2).
    return new Point((int) (size.width * 1.2), 2);
  }

	protected Point getMaxTextOffset() {
		Dimension dim = Resource.getInstance().getDimension("branchSymbolName.maxDistance");
		return new Point(dim.width , dim.height);
	}
    
	public void drawOutline(Graphics g) {
		Rectangle bounds = getBounds();
		// Drawing on a copy keeps the translation off the caller's Graphics.
		g = g.create();
		g.translate(bounds.x , bounds.y);
    	g.drawPolygon(branchOutlinePolygon);
		g.dispose();
	}
	
  public void drawHighlight(Graphics g, int width) {
  }
  
  public synchronized boolean contains(Point location , int eps) {
    // The Polygon constructor copies the arrays, so widening the copy leaves the shared diamond
    // untouched. With eps 3 the left and right corners move to x -3 and 53, and the top and bottom
    // to y -3 and 33.
    Polygon p = new Polygon(
                branchPolygon.xpoints, branchPolygon.ypoints, branchPolygon.npoints);

	p.xpoints[1] -= eps;
	p.xpoints[3] += eps;
	
	p.ypoints[0] -= eps;
	p.ypoints[2] += eps;

    Rectangle bounds = getBounds();
    Point loc = new Point(location);
    loc.translate(-bounds.x, -bounds.y);
	return p.contains(loc);
  }
  
  public Point getInterSection(Point inside, Point outside) {
      Point center = getCenter();
      // The inside argument is replaced by the centre, so the line always runs from the centre
      // toward outside.
      inside=center;
	  Point is = outside;

      int index=0;
      // The quadrant of outside picks the edge: upper-left gives 0, lower-left 1, lower-right 2
      // and upper-right 3. A point level with the centre counts as lower, and one directly above
      // or below counts as right.
      if(is.x<center.x){
          if(is.y<center.y){
           index=0;
          } else {
            index=1;
          }
      } else {
          if(is.y<center.y){
              index=3;
          } else {
              index=2;
          }
      }
      Point loc = getLocation();
      Polygon p = new Polygon(
                branchPolygon.xpoints, branchPolygon.ypoints, branchPolygon.npoints);
      p.translate(loc.x, loc.y);

      
      int i1 = index;
      int i2 = index+1;
      if(i2>= p.npoints) {
      	i2 = 0;	
      }

      // No edge is vertical, because each joins corners with different x, so this slope is always
      // finite.
      double a2 = (double)(p.ypoints[i2]-p.ypoints[i1])/(double)(p.xpoints[i2]-p.xpoints[i1]);
      double b2 =(double)p.ypoints[i1]-a2* (double)p.xpoints[i1];

	  // A vertical line from the centre has no slope, so the edge is evaluated at the centre's x:
	  // this gives the bottom corner below the centre and the top corner above it.
	  if(outside.x == inside.x) {
		int y =(int)(a2*inside.x+b2);
		return new Point(inside.x , y);
	  }

      double a1 = 	(double)(outside.y-inside.y)/(double)(outside.x-inside.x);
      double b1 = (double)inside.y-a1* (double)inside.x;

      // Example with the symbol at (0,0) and outside at (0,0): edge 0 has a2 -0.6 and b2 15, the
      // centre line has a1 0.6 and b1 0, so x is 12.5 and the result is (12, 7). Clamping keeps x
      // within the chosen edge's span.
      double x = (b2-b1)/(a1-a2);
      double minX = Math.min((double)p.xpoints[i1], (double)p.xpoints[i2]);
      double maxX = Math.max((double)p.xpoints[i1], (double)p.xpoints[i2]);
      if ( x < minX) {
        x = minX;      
      } else if(x>maxX) {
        x = maxX;
      }

      int y =(int)(a1*x+b1);
      Point result = new Point((int)x,y);

      return result;      
  
  }


  public boolean acceptsTransitionTarget(StateVertexSymbol target) {
  	// Self-loops are rejected before the superclass rules apply.
  	if (target == this) {
      return false;
    }
    return super.acceptsTransitionTarget(target);
  }

  public boolean acceptsTransitionSource(StateVertexSymbol source) {
  	if (source == this) {
      return false;
    }
    return super.acceptsTransitionSource(source);
  }
  
  public boolean onSymbolBorderForMakeRelationship(Point targetLocation) {
    return false;
  }
}
