/*
 * Holds the elements nested inside a state symbol and tells that state after each element is added
 * or actually removed. State vertex symbols go into the container the state picks for them, or the
 * state itself when it picks none. getInnerElementsFor finds the elements that would fall inside
 * the state if it were placed at the given bounds. updateElements moves elements that share the
 * state's outer container into the leaf subregion under them. Both walk the diagram's elements
 * through an enumerator that returns true for each element.
 */
package jp.co.normedex.cardion.spec.model;

import java.awt.Rectangle;

class SimpleContainer
        extends SimpleElementContainer
{
    public SimpleContainer(StateSymbol owner) {
        super(owner);
    }


    StateSymbol getState() {
        return (StateSymbol) getOwner();
    }


    public void addSubelement(ViewElement element, PDiagramEdit edit) {
        super.addSubelement(element, edit);
        getState().elementAdded(edit);
    }


    public boolean removeSubelement(ViewElement element, PDiagramEdit edit) {
        // The state is told only when the element was really removed.
        if (!super.removeSubelement(element, edit)) {
            return false;
        }

        getState().elementRemoved(edit);

        return true;
    }


    // StateVertexSymbol の場合は、状態が示す有効な container にセットする。
    // それ以外は上位の処理に任せる。
    public void changeElementContainer(ViewElement element, PDiagramEdit edit) {
        if (element instanceof StateVertexSymbol) {
            ElementContainer co = getState().getContainerOf(element);

            if (co == null) {
                co = getState();
            }

            // An element already in the right container is left alone.
            if (element.getContainer() != co) {
                ((StateVertexSymbol) element).changeContainer(co, edit);
            }
        } else {
            super.changeElementContainer(element, edit);
        }
    }

    public ViewElementList getInnerElementsFor(Rectangle bounds) {

        // 指定矩形に含まれるすべての外部子要素を返す
        ViewElementList   elements = new ViewElementList();

        // オーナーの state
        StateSymbol state = getState();
        VersionedDiagram diagram = getDiagram();
        ViewElementList  tmpElements = new ViewElementList();
        // The state is excluded so the lookup finds the container around the state rather than the
        // state itself.
        tmpElements.add(state);

        // ステートがおさまっているコンテナ
        ElementContainer stateContainer
                     = diagram.getContainerAtWithout(bounds.getLocation(),
                                                     tmpElements);

        Rectangle nestableBounds = state.getNestableBoundsFor(bounds);
        // nestable の矩形を出してもらって
        // （bounds の（state上の）位置に対応した再現予定地）
        // nestable 部分とフィットすればOKにする。

        VersionedDiagram.ElementEnumerator enumerator
            = new VersionedDiagram.ElementEnumerator() {
                 public boolean nextElement(ViewElement e) {
                     if (state.accepts(e) // 管轄対象で
                             && e.isContainedIn(nestableBounds)) { // nestable にフィットしているか
                         ElementContainer container = e.getContainer();
                         // Starts as the element's own container and moves up one level only for a
                         // subregion.
                         ElementContainer containerContainer = container;

                         // コンテナ内部状態の子要素だったら、状態領域が収まっている
                         // 論理内部領域のオーナー状態で比較を行う。

                         // ステートの子要素で、
                         if (container instanceof StateSubregion) {
                             containerContainer = container.getContainer();
                         }

                         // An element counts if it sits in the container around the state's new
                         // position, or already belongs to the state directly or through a
                         // subregion, and the state placed at bounds would contain it.
                         if ((container == stateContainer
                                 // コンテナの子要素は、一個上の親の判定でも有効。
                                 || containerContainer == state)
                                 && // かつ、bounds に置いたステートに含まれるかチェック。
                                 state.containsFor(e.getBounds(), bounds)
                         ) {
                             elements.add(e);
                         }
                     }

                     return true;
                 }
             };

        diagram.enumerateElementRecursive(enumerator, false);


        return elements;
    }


    // ステートと同じコンテナにある管轄対象の要素を、
    // 位置に対応する末端のサブリージョンへ移す。
    public void updateElements(PDiagramEdit edit) {
        VersionedDiagram          diagram = getDiagram();
        final StateSymbol state = getState();
        ViewElementList tmpElements = new ViewElementList();
        tmpElements.add(state);

        // ステートがおさまっているコンテナ
        final ElementContainer   stateContainer
                                    = diagram.getContainerAtWithout(state.getLocation(),
                                                                    tmpElements);

        VersionedDiagram.ElementEnumerator enumerator
            = new VersionedDiagram.ElementEnumerator() {
                 public boolean nextElement(ViewElement e) {
                     // Elements already inside the state are not in the same container as the
                     // state, so they are not moved again.
                     if (state.accepts(e) // 管轄対象で
                             && e.getContainer() == stateContainer // 同じコンテナの同居人
                        ) {
                         StateSubregion sr = state.getLeafSubregion(e.getBounds());

                         // Elements that lie over no leaf subregion stay where they are.
                         if (sr != null) {
                             sr.changeElementContainer(e, edit);
                         }
                     }
                     return true;
                 }
             };

        diagram.enumerateElementRecursive(enumerator, false);
    }
}
