/*
 * Describes the state diagram's element kinds by key name, maps those keys to display names from
 * the shared Resource and to numeric IDs taken from their array position, decides which
 * relationship kinds may be drawn between two elements, and aligns a selection of elements.
 * Alignment moves symbols first and then adjusts the ends of relationships, recording every change
 * in one PDiagramEdit. Drawing, locking and update calls pass straight to VersionedDiagram. The
 * static and instance accessors return the same shared arrays, while each name lookup builds a new
 * Hashtable on every call.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import jp.co.normedex.cardion.spec.Resource;

/**
 * State diagram model. New diagrams start with the spline relation style, and each element kind is
 * identified by a key from the arrays below.
 */
public class StateDiagram  extends  VersionedDiagram  {

	/**
	 * Order matters: getViewElementDBIDsStatic numbers these keys by position plus one, so
	 * inserting or reordering an entry changes the ID of every key after it.
	 */
	public final static String[] VIEWELEMENT_KEYNAMES
			= { "stateSymbol",
					"initialStateSymbol",
					"finalStateSymbol",
					"historySymbol",
					"branchSymbol",
					"syncBarSymbol",
					"junctionSymbol",
					"terminateSymbol",
					"entryPointSymbol",
					"exitPointSymbol",
					"note",
					"transition",
					"dependency" };

	/**
	 * Same seven keys that getSymbolNamesForSetBackgroundColorStatic fills; initial state, sync
	 * bar, junction and terminate symbols are left out of background colouring.
	 */
	public final static String[] SYMBOL_BACKGROUND_COLOR_SORTED_KEYNAMES
			= { "stateSymbol",
					"finalStateSymbol",
					"historySymbol",
					"branchSymbol",
					"entryPointSymbol",
					"exitPointSymbol",
					"note" };
	
	/**
	 * The eleven symbol keys of VIEWELEMENT_KEYNAMES, without the two relationship keys.
	 */
	public final static String[] SYMBOL_FOREGROUND_COLOR_SORTED_KEYNAMES
			= { "stateSymbol",
					"initialStateSymbol",
					"finalStateSymbol",
					"historySymbol",
					"branchSymbol",
					"syncBarSymbol",
					"junctionSymbol",
					"terminateSymbol",
					"entryPointSymbol",
					"exitPointSymbol",
					"note" };
	
	/**
	 * The two relationship keys, matching the tables built by the relationship name lookups below.
	 */
	public final static String[] RELATIONSHIP_FOREGROUND_COLOR_SORTED_KEYNAMES
			= { "transition",
					"dependency" };
	public StateDiagram( ) {
		// Only the starting style is set here; it can be changed later through the superclass.
		setRelationStyle( RELATION_STYLE_SPLINE ) ;
	}
	/**
	 * Set to true only by simInitialize; being transient, it is left out of default Java
	 * serialization.
	 */
	private transient boolean simulationMode = false;
	
	public Resource getResource( ) {
		return  Resource.getInstance() ;
	}

	public static Resource getResourceStatic( ) {
		return  Resource.getInstance() ;
	}
	
	/**
	 * The draw, update and lock overrides below add no behaviour and only forward to the
	 * superclass.
	 */
	public void draw( Graphics g, DrawingOption option, DrawingMonitor monitor ) {
		super.draw(g, option, monitor ) ;  
	}
	
	public void draw( Graphics g, DrawingOption option, DrawingMonitor monitor, boolean forPrint ) {
		super.draw(g, option, monitor, forPrint ) ;
	}
	
	public void exportDraw( Graphics g, DrawingOption option, DrawingMonitor monitor ) {
		super.exportDraw(g, option, monitor ) ;		
	}
	
	/**
	 * Every state vertex symbol and every transition may be pasted into this diagram; any other
	 * element falls back to the superclass rule.
	 */
	protected boolean isPasteable( ViewElement item ) {
		if ( item instanceof StateVertexSymbol)
			return true ;
		if (item instanceof Transition)
			return true ;
		return super.isPasteable(item) ;
	}
	
	public void update( PDiagramEdit  edit ) {
		super.update( edit ) ;
	}
	
	public void writeLock( ) {
		super.writeLock() ;
	}
	
	public void writeUnlock( ) {
		super.writeUnlock() ;
	}
	
	public void simInitialize( ){
		simulationMode = true ;
	}

	public static String[] getSymbolBackgroundColorSortedKeynamesStatic() {
		return SYMBOL_BACKGROUND_COLOR_SORTED_KEYNAMES ;
	}
	
	public static String[] getSymbolForegroundColorSortedKeynamesStatic() {
		return SYMBOL_FOREGROUND_COLOR_SORTED_KEYNAMES ;
	}
	
	public static String[] getRelationshipForegroundColorSortedKeynamesStatic() {
		return RELATIONSHIP_FOREGROUND_COLOR_SORTED_KEYNAMES ;
	}

	public String[] getSymbolBackgroundColorSortedKeynames() {
		return SYMBOL_BACKGROUND_COLOR_SORTED_KEYNAMES ;
	}
	
	public String[] getSymbolForegroundColorSortedKeynames() {
		return SYMBOL_FOREGROUND_COLOR_SORTED_KEYNAMES ;
	}
	
	public String[] getRelationshipForegroundColorSortedKeynames() {
		return RELATIONSHIP_FOREGROUND_COLOR_SORTED_KEYNAMES ;
	}
	
	/**
	 * The keys are the same as SYMBOL_BACKGROUND_COLOR_SORTED_KEYNAMES, and each value is the
	 * Resource display name for that key.
	 */
	public static Hashtable<String,String> getSymbolNamesForSetBackgroundColorStatic() {
		Hashtable<String,String> symbols = new Hashtable<String,String>() ;
		symbols.put("stateSymbol", getResourceStatic().getName("stateSymbol"));
		symbols.put("finalStateSymbol", getResourceStatic().getName("finalStateSymbol"));
		symbols.put("historySymbol", getResourceStatic().getName("historySymbol"));
		symbols.put("branchSymbol", getResourceStatic().getName("branchSymbol"));
		symbols.put("entryPointSymbol", getResourceStatic().getName("entryPointSymbol"));
		symbols.put("exitPointSymbol", getResourceStatic().getName("exitPointSymbol"));
		symbols.put("note", getResourceStatic().getName("note"));
		return  symbols ;
	}
	
	/**
	 * Same eleven keys as SYMBOL_FOREGROUND_COLOR_SORTED_KEYNAMES.
	 */
	public static Hashtable<String,String> getSymbolNamesForSetForegroundColorStatic( ) {
		Hashtable<String,String> symbols = new Hashtable<String,String>() ;
		symbols.put("stateSymbol",getResourceStatic().getName("stateSymbol"));
		symbols.put("initialStateSymbol",getResourceStatic().getName("initialStateSymbol"));	
		symbols.put("finalStateSymbol",getResourceStatic().getName("finalStateSymbol"));
		symbols.put("historySymbol",getResourceStatic().getName("historySymbol"));
		symbols.put("branchSymbol",getResourceStatic().getName("branchSymbol"));
		symbols.put("syncBarSymbol",getResourceStatic().getName("syncBarSymbol"));
		symbols.put("junctionSymbol",getResourceStatic().getName("junctionSymbol"));
		symbols.put("terminateSymbol",getResourceStatic().getName("terminateSymbol"));
		symbols.put("entryPointSymbol",getResourceStatic().getName("entryPointSymbol"));
		symbols.put("exitPointSymbol",getResourceStatic().getName("exitPointSymbol"));
		symbols.put("note", getResourceStatic().getName("note"));
		return  symbols ;
	}
	
	/**
	 * Uses the same eleven symbol keys as the foreground colour table.
	 */
	public static Hashtable<String,String> getSymbolNamesForSetLineThicknessStatic( ) {
		Hashtable<String,String> symbols = new Hashtable<String,String>() ;
		symbols.put("stateSymbol",getResourceStatic().getName("stateSymbol"));
		symbols.put("initialStateSymbol",getResourceStatic().getName("initialStateSymbol"));	
		symbols.put("finalStateSymbol",getResourceStatic().getName("finalStateSymbol"));
		symbols.put("historySymbol",getResourceStatic().getName("historySymbol"));
		symbols.put("branchSymbol",getResourceStatic().getName("branchSymbol"));
		symbols.put("syncBarSymbol",getResourceStatic().getName("syncBarSymbol"));
		symbols.put("junctionSymbol",getResourceStatic().getName("junctionSymbol"));
		symbols.put("terminateSymbol",getResourceStatic().getName("terminateSymbol"));
		symbols.put("entryPointSymbol",getResourceStatic().getName("entryPointSymbol"));
		symbols.put("exitPointSymbol",getResourceStatic().getName("exitPointSymbol"));
		symbols.put("note", getResourceStatic().getName("note"));
		return  symbols ;
	}
	
	/**
	 * Builds a fresh table on each call, so a caller may change it without touching other callers.
	 */
	public static Hashtable<String,String> getRelationshipNamesForSetForegroundColorStatic( ) {
		Hashtable<String,String> relationships = new Hashtable<String,String>() ;
		relationships.put("transition",getResourceStatic().getName("transition"));
		relationships.put("dependency",getResourceStatic().getName("dependency"));
		return  relationships ;
	}

	public static Hashtable<String,String> getRelationshipNamesForSetLineThicknessStatic( ) {
		Hashtable<String,String> relationships = new Hashtable<String,String>() ;
		relationships.put("transition",getResourceStatic().getName("transition"));
		relationships.put("dependency",getResourceStatic().getName("dependency"));
		return  relationships ;
	}
	
	public Hashtable<String,String> getSymbolNamesForSetBackgroundColor( ) {
		return getSymbolNamesForSetBackgroundColorStatic() ;
	}
	
	public Hashtable<String,String> getSymbolNamesForSetForegroundColor( ) {
		return getSymbolNamesForSetForegroundColorStatic() ;
	}
	
	public Hashtable<String,String> getSymbolNamesForSetLineThickness( ) {
		return getSymbolNamesForSetLineThicknessStatic() ;
	}
	
	public Hashtable<String,String> getRelationshipNamesForSetForegroundColor( ) {
		return getRelationshipNamesForSetForegroundColorStatic() ;
	}
	
	public Hashtable<String,String> getRelationshipNamesForSetLineThickness( ) {
		return getRelationshipNamesForSetLineThicknessStatic() ;
	}

	public Hashtable<String,Integer> getViewElementDBIDs( ) {
		return  getViewElementDBIDsStatic() ;
	}	
	
	/**
	 * Position i maps to i+1, so "stateSymbol" maps to 1 and "dependency", the thirteenth key,
	 * maps to 13.
	 */
	public static Hashtable<String,Integer> getViewElementDBIDsStatic( ) {
		Hashtable<String,Integer> result = new Hashtable<String,Integer>() ;
		for ( int i = 0; i < VIEWELEMENT_KEYNAMES.length; i ++ ) {
			result.put(VIEWELEMENT_KEYNAMES[i],new Integer(i+1)) ;
		}
		return result ;
	}

	public String[] getViewElementKeyNames() {
		return VIEWELEMENT_KEYNAMES ;
	}
	
	public static String[] getViewElementKeyNamesStatic( ) {
		return  VIEWELEMENT_KEYNAMES ;
	}

	
	public String getFileExtension() {
		return  getFileExtensionStatic() ;
	}
	
	public static String getFileExtensionStatic() {
		return ".std" ;
	}
	/**
	 * The checks run in order and the first match decides the result; an empty list means no
	 * relationship can be created. Example: for a state inside a subregion of state S and the
	 * target S's exit point, the loop skips the subregion, reaches S, finds it equal to the exit's
	 * owner and allows a transition.
	 */
	public ArrayList<String> getCreatableRelationshipKeys( ViewElement source, ViewElement target) {
		ArrayList<String> result = new ArrayList<String> () ;
		// Note とあとの要素間には線も追加
		if ( source instanceof NoteSymbol || target instanceof NoteSymbol) {
			// A note at either end allows only a dependency; this check comes first, so a note
			// paired with a history symbol still gets a dependency.
			result.add("dependencyCreateAfter") ;
			return result ;
		}
		// 履歴疑似状態とそれ以外の要素との間には線を追加しない
		if ( source instanceof HistorySymbol || target instanceof HistorySymbol) {
			return result ;
		}
		
		// A transition cannot be an end of a new relationship.
		if ( source instanceof Transition || target instanceof Transition ) {
			return result ;
		}
		
		// No relationship may end at an initial state.
		if ( target instanceof InitialStateSymbol ) {
			return result ;
		}
		
		if ( target instanceof EntryPointSymbol ) {
			
		}
		
		// No relationship may start at a final state.
		if ( source instanceof FinalStateSymbol) {
			return result ;
		}
		
		// A transition may enter an exit point only from its base symbol itself or from an element
		// nested at any depth inside it.
		if ( target instanceof  ExitPointSymbol ) {
			boolean isSameOwner = false ;
			ExitPointSymbol exit = (ExitPointSymbol)target  ;
			ElementContainer exitOwner  = exit.getBaseSymbol() ;
			if ( source !=  exitOwner ) {
				ElementContainer srcOwner = source.getContainer();
				// Subregions are skipped so that the walk moves from one enclosing StateSymbol to
				// the next.
				while ( srcOwner instanceof StateSubregion ) {
					srcOwner = srcOwner.getContainer()  ;
				}
				// The walk stops at the first container that is not a StateSymbol, such as the
				// diagram or null, and the owner was then not found.
				while ( srcOwner != null &&  srcOwner instanceof StateSymbol ) {
					if ( exitOwner  == srcOwner ) {
						isSameOwner = true ;
						break ;
					}
					srcOwner = srcOwner.getContainer();
					while ( srcOwner instanceof StateSubregion ) {
						srcOwner = srcOwner.getContainer()  ;
					}
				}
			} else {
				isSameOwner = true ;
			}
			if ( isSameOwner == false )
				return result ;
		}
		
		// Every pair that reaches this point can take a transition.
		result.add("transitionCreateAfter") ;
		
		return result ;
		
	}
	
	/**
	 * Works in two passes: symbols first, then relationships, because each relationship end moves
	 * only if the symbol it is attached to was selected and actually moved. All changes go into
	 * one edit that is returned to the caller.
	 */
	protected PDiagramEdit alignElementsImpl( ViewElementList  elementList, Point baseLocation, int alignpoint ) {
		PDiagramEdit edit =
				new  PDiagramEdit(  this, 2,	getResource().getName( "elementMove" , elementList.getName() ), new ViewElementList() )  ;
		
		ArrayList<ViewElement> relations = new ArrayList<ViewElement> () ;
		// Symbols left in place below; the ends attached to them do not move either.
		ArrayList<ViewElement> unmoved = new ArrayList<ViewElement> () ;
		Iterator<ViewElement> iter = elementList.iterator();
		while ( iter.hasNext() ) {
			ViewElement element = iter.next();
			// Non-symbols are held back for the second pass and later cast to RelationshipElement.
			if (element instanceof SymbolElement == false ) {
				relations.add( element );
				continue ;
			}
			ElementContainer container = element.getContainer();
			// A symbol inside a subregion is treated as belonging to the state that owns the
			// subregion.
			if ( container instanceof StateSubregion  ) {
				container = container.getContainer() ;
			}
			// A symbol whose container is also selected is skipped here.
			if ( container != this  && elementList.contains((ViewElement)container,true) == true )
				continue ;
			Rectangle elembounds  = element.getBounds();
			Point offset = calcTranslateOffset( baseLocation, elembounds, alignpoint ) ;

			// A nested symbol is tested at its new position; if its bounds would no longer fit
			// inside the parent's bounds it stays put and is recorded in unmoved.
			if ( container != this){
				Rectangle parentarea  = container.getBounds();
				elembounds.x += offset.x ;
				elembounds.y += offset.y ;
				if ( parentarea.contains(elembounds) == false ) {
					unmoved.add( element );
					continue ;
				}
			}	

			element.translate(offset.x,offset.y,edit) ;			
			// After moving, the element's container is looked up again through the content, and
			// that step is recorded in the same edit.
			container.getContent().changeElementContainer( element, edit ) ;
		}
		
		// Second pass: relationships, using the unmoved list built above.
		iter = relations.iterator() ;
		while ( iter.hasNext() ) {
			ViewElement element = iter.next() ;
			ElementContainer container = element.getContainer();
			if ( container != this  && elementList.contains((ViewElement)container,true) == true )
				continue ;
			RelationshipElement relelement = (RelationshipElement)element ;
			Point firstPnt = relelement.getFirstPoint();
			Point lastPnt = relelement.getLastPoint();
			ViewElement[] connectElements = relelement.getConnectedElements();
			// An end attached to an unselected or unmoved symbol keeps a zero offset and does not
			// move.
			Point offset = new Point( 0, 0 ) ; 
			// connectElements[0] is the end at the first point and connectElements[1] the end at
			// the last point.
			if ( elementList.contains(connectElements[0],true) && !unmoved.contains(connectElements[0])) {
				offset = calcTranslateOffset( baseLocation, firstPnt, lastPnt, (SymbolElement)connectElements[0], alignpoint);
			}	
			firstPnt.x += offset.x ;
			firstPnt.y += offset.y ;
			// Reset so the last point does not take the first end's offset when its own end is not
			// moved.
			offset.x = 0 ;
			offset.y = 0 ;
			if ( elementList.contains(connectElements[1],true) && !unmoved.contains(connectElements[1])) {
				offset = calcTranslateOffset( baseLocation, lastPnt, firstPnt, (SymbolElement)connectElements[1], alignpoint);
			}
			lastPnt.x += offset.x ;
			lastPnt.y += offset.y ;
			// Only the two end points are moved; the inner path points stay where they are.
			relelement.movePoint( 0, firstPnt, edit ) ;
			relelement.movePoint( relelement.getPathPointCount() - 1, lastPnt, edit ) ;
			container.getContent().changeElementContainer( element, edit ) ;
		}
		return edit ;
		
	}
}
