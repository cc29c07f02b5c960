/*
 * Base class for state diagram vertices, holding three text properties (explanation, formal
 * specification and issue) that start empty. Each public setter works under the diagram's write
 * lock: it changes the value, wraps an undo/redo pair that calls the matching Impl method, and
 * passes the edit to the diagram. The class also holds the transition source and target rules,
 * copies the texts when cloned, marks itself active in simulation with a repaint, and writes its
 * parent reference for XML.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Dimension;
import java.util.Hashtable;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;

public abstract class  StateVertexSymbol  extends SymbolElement  implements  Movable, Uml  {

	private transient  boolean  simActive = false;  
	/**
	 * Set to an empty string in the constructor, so the equals test at the start of each setter
	 * has a non-null receiver.
	 */
	String explanation_ ;  
	String formalSpec_ ;
	String issue_ ;
	
	StateVertexSymbol( Dimension size ) {
		super ();
		setSize( size, null ) ; 
		explanation_ = "" ;
		formalSpec_ = "" ;
		issue_ = "" ;
	}
	
	public   String  getExplanation() {
		return explanation_ ;
	}
	
    /**
     * Returns at once when the value is unchanged, so no empty undo step is recorded.
     */
    public  void  setExplanation( String  value ) {
    	if ( explanation_.equals( value ) )return ;
    	Resource res = Resource.getInstance() ;	
		VersionedDiagram diagram = getVersionedDiagram( ) ;
		// The lock is taken before try and released in finally, so it is freed even if building or
		// applying the edit throws.
		diagram.writeLock() ;
		try {
			res.getName("textChange", res.getLabel("editPropertyExp" ) ); 
			PDiagramEdit  edit = new PDiagramEdit( diagram, 3,String.valueOf(value),this );
			// The old value is captured before the change so that undo can restore it.
			final String oldval = explanation_ ;
			setExplanationImpl(value) ;
			AbstractUndoableEdit undo =  new AbstractUndoableEdit() {				
		    	public void undo() throws  CannotUndoException {
		    		super.undo();
		    		setExplanationImpl(oldval);
		    	}
		    	
		    	public void  redo() throws CannotRedoException {
		    		super.redo();
		    		setExplanationImpl(value) ;
		    	}
		    };	
		  	// The undo step is attached with the symbol's current bounds before the edit is
		  	// applied through diagram.update.
		  	edit.addEdit(undo, getBounds()) ;
			diagram.update(edit) ;
		}
		finally {
			diagram.writeUnlock() ;
		}
       	
    }
    
    /**
     * Assigns directly, without lock or undo; undo and redo call it to avoid recording new edits.
     */
    public  void   setExplanationImpl( String value  ) {
    	explanation_ = value ;
    }
	
	
	public   String  getFormalSpec() {
		return formalSpec_ ;
	}
	
    /**
     * Follows the same lock, change and undo pattern as setExplanation, for the formal
     * specification text.
     */
    public  void  setFormalSpec( String  value ) {
    	if ( formalSpec_.equals( value ) )return ;
     	Resource res = Resource.getInstance() ;	
		VersionedDiagram diagram = getVersionedDiagram( ) ;
		diagram.writeLock() ;
		try {
			res.getName("textChange", res.getLabel("editPropertyFormal" ) ); 
			PDiagramEdit  edit = new PDiagramEdit( diagram, 3,String.valueOf(value),this );
			final String oldval = formalSpec_ ;
			setFormalSpecImpl(value) ;
			AbstractUndoableEdit undo =  new AbstractUndoableEdit() {				
		    	public void undo() throws  CannotUndoException {
		    		super.undo();
		    		setFormalSpecImpl(oldval);
		    	}
		    	
		    	public void  redo() throws CannotRedoException {
		    		super.redo();
		    		setFormalSpecImpl(value) ;
		    	}
		    }; 	
		  	edit.addEdit(undo, getBounds()) ;
			diagram.update(edit) ;
		}
		finally {
			diagram.writeUnlock() ;
		}	
       	
    }
    
    public  void   setFormalSpecImpl( String value  ) {
    	formalSpec_ = value ;
    }    
    
	public   String  getIssue() {
		return issue_ ;
	}
    
    /**
     * Follows the same pattern for the issue text.
     */
    public  void  setIssue( String  value ) {
    	if ( issue_.equals( value ) )return ;
     	Resource res = Resource.getInstance() ;	
		VersionedDiagram diagram = getVersionedDiagram( ) ;
		diagram.writeLock() ;
		try {
			res.getName("textChange", res.getLabel("editPropertyIssue" ) ); 
			PDiagramEdit  edit = new PDiagramEdit( diagram, 3,String.valueOf(value),this );
			final String oldval = issue_ ;
			setIssueImpl(value) ;
			AbstractUndoableEdit undo =  new AbstractUndoableEdit() {				
		    	public void undo() throws  CannotUndoException {
		    		super.undo();
		    		setIssueImpl(oldval);
		    	}
		    	
		    	public void  redo() throws CannotRedoException {
		    		super.redo();
		    		setIssueImpl(value) ;
		    	}
		    }; 	
		  	edit.addEdit(undo, getBounds()) ;
			diagram.update(edit) ;
		}
		finally {
			diagram.writeUnlock() ;
		}	 
    }
    
    public  void   setIssueImpl( String value  ) {
    	issue_ = value ;
    }    
    
    /**
     * An initial state is never accepted as a transition target; any other vertex is.
     */
    public boolean  acceptsTransitionTarget(StateVertexSymbol target ) {
    	if (target instanceof InitialStateSymbol ) {
    		return false  ;
    	}
    	return true ;
    }
    
    /**
     * Final and terminate symbols are never accepted as transition sources.
     */
    public boolean acceptsTransitionSource(StateVertexSymbol source) {
    	if ( source instanceof FinalStateSymbol ) {
    		return false  ;
    	}
    	if ( source instanceof TerminateSymbol) {
    		return false ;
    	}
    	return true ;
    }
    

	@Override
	protected synchronized ViewElement  clone(Hashtable   referenceTable ) {
		StateVertexSymbol clone  = (StateVertexSymbol)super.clone(referenceTable ) ;
		clone.explanation_ = explanation_ ;
		clone.formalSpec_ = formalSpec_ ;
		clone.issue_ = issue_ ;
		return  clone ;
	}

	@Override
	public void changeContainer( ElementContainer newContainer, PDiagramEdit edit ) {
		super.changeContainer(newContainer, edit) ;
	}
	
	@Override
	public void setContainer( ElementContainer newContainer, PDiagramEdit edit ) {
		super.setContainer(newContainer, edit) ;
	}
	
	StateDiagram getStateDiagram( ) {
		return (StateDiagram)getVersionedDiagram();
	}
	
	/**
	 * Returns the state owning the enclosing subregion, or null when the vertex is not inside a
	 * subregion, for example at the top level of the diagram.
	 */
	protected StateSymbol getParentState( ) {
		ElementContainer  container  = getContainer( ) ;
		if ( container instanceof StateSubregion )
			return (StateSymbol) ((StateSubregion)container).getContainer() ;
		return null ;
	}
	
	/**
	 * Invalidating the bounds makes the diagram repaint this vertex with its new simulation state.
	 */
	public void simActivate(){
		simActive = true ;
		getStateDiagram().invalidate(getBounds()) ;
	}
	
	public void simDeactivate(){
		simActive = false ;
		getStateDiagram().invalidate(getBounds()) ;
	}
	
	public boolean simIsActive(){
		return false ;
	}
	

	/**
	 * Returns null at the top level; inside a subregion it returns an attribute naming the owning
	 * state, such as ` container="ID"` with a leading space. Any other container is handled by the
	 * superclass.
	 */
	public String createXMLParentID( )  {
		ElementContainer parent = getContainer() ;
		if (parent == null || parent instanceof VersionedDiagram )
			return null ;
		if ( parent instanceof StateSubregion ) {
			StringBuffer outstr = new StringBuffer( ) ;
			outstr.append(" container=") ;
			outstr.append("\"") ;
			outstr.append(((StateSymbol)((StateSubregion)parent).getContainer()).getElementID()) ;
			outstr.append("\"") ;
			return outstr.toString() ;
		}
		else 
			return super.createXMLParentID( ) ;
	}

}
