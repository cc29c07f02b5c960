/*
 * A connection path whose end terminator is an arrow sized from the "transition.triangle" resource
 * height and width.
 */
package jp.co.normedex.cardion.spec.model;

import jp.co.normedex.cardion.spec.Resource;

public class TransitionPath extends BinaryPath {
    public TransitionPath() {
        super();
        TerminatorSymbol terminator = new ArrowTerminator(Resource.getInstance().getHeight("transition.triangle"),
                Resource.getInstance().getWidth("transition.triangle"));
        setEndTerminator(terminator);
    }
}
