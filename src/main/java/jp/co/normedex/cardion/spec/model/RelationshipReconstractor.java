/*
 * Reattaches one end of a relationship to a diagram element, or only reroutes its path when the
 * element stays the same. The constructor takes a clone of the relationship path, which callers
 * edit through getPath before they call changeConnectedElement. That call applies the path and any
 * relinking inside one PDiagramEdit while holding the diagram write lock. Subclasses supply
 * setConnectedElement to record which element an end points at, and undo and redo call that hook
 * again.
 */
package jp.co.normedex.cardion.spec.model;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import jp.co.normedex.cardion.spec.Resource;

public abstract class RelationshipReconstractor {

    private RelationshipElement relationship;
    private BinaryPath            path;
    /**
     * True means the source end is being changed, false the target end.
     */
    protected boolean           editSource;
    private String              targetKey;


    protected RelationshipReconstractor(RelationshipElement relationship,
                                        boolean           editSource,
                                        String            targetKey) {
        this.relationship = relationship;
        path             = relationship.getPath().clone(false);
        this.editSource  = editSource;
        this.targetKey   = targetKey;
    }


    public RelationshipElement getRelationshipElement() {
        return relationship;
    }


    public String getTargetName() {
        return relationship.getVersionedDiagram().getResource().getName(targetKey);
    }


    public boolean isSourceEdit() {
        return editSource;
    }


    public BinaryPath getPath() {
        return path;
    }


    public void changeConnectedElement(final ViewElement newElement) {
        final VersionedDiagram diagram = relationship.getVersionedDiagram();

        try {
            diagram.writeLock();

            ViewElement oldElement = relationship.getConnectedElement(editSource);
            Resource           resource   = diagram.getResource();
            String             name;

            // The edit name separates a path-only change from a change of the connected element.
            if (newElement == oldElement) {
                name = resource.getName("relPathChange",
                                        relationship.getElementName());
            } else {
                name = resource.getName("relTermChange",
                                        getTargetName());
            }

            PDiagramEdit edit
                     = new PDiagramEdit(diagram,
                                        2,
                                        name,
                                        relationship);

            // Only the edited end takes newElement; the other end keeps its current element, with
            // true selecting the source side.
            path.setTargets(
                            (editSource) ? newElement
                                         : relationship.getConnectedElement(true),
                            (editSource) ? relationship.getConnectedElement(false)
                                         : newElement);
            relationship.replacePath(path, edit);

            // Relinking is skipped when only the path changed.
            if (newElement != oldElement) {
                changeConnectedElement(newElement, oldElement, edit);
            }

            diagram.update(edit);
        } finally {
            // The lock is released even if a step above throws.
            diagram.writeUnlock();
        }
    }


    protected void changeConnectedElement(final ViewElement newElement,
                                          final ViewElement oldElement,
                                          final PDiagramEdit edit) {
        // Moves the relationship from the old element to the new one before the subclass hook
        // runs, recording both steps in the same edit.
        oldElement.removeRelationship(relationship, edit);
        newElement.addRelationship(relationship, edit);
        setConnectedElement(newElement);

        // Undo and redo reapply only the hook's assignment; the removal and addition are undone
        // through the entries they added to edit.
        AbstractUndoableEdit undo = new AbstractUndoableEdit() {
                     public void undo()
                                 throws CannotUndoException {
                         super.undo();
                         setConnectedElement(oldElement);
                     }


                     public void redo()
                                 throws CannotRedoException {
                         super.redo();
                         setConnectedElement(newElement);
                     }
                 };

        edit.addEdit(undo);

        // The relationship's container is checked again after relinking, within the same edit.
        relationship.validateContainer(edit);
    }


    /**
     * Exposes the same relinking to other callers; edit must not be null, since the undo entry is
     * added to it.
     */
    public void changeConnectedElementPublic(final ViewElement newElement,
                                          final ViewElement oldElement,
                                          final PDiagramEdit edit) {

        changeConnectedElement( newElement, oldElement, edit );
    }


    protected abstract void setConnectedElement(ViewElement newElement);
}
