/*
 * Base for serializable function objects whose arity is fixed at construction; toString renders
 * through LambdaRenderer and passes the text to checkResultNotNull.
 */
package app.error;

import java.io.Serializable;

public abstract class LambdaBase implements ArityProvider, Serializable {
    public final int arity;
    
    @Override
    public final int getArity() {
        return this.arity;
    }
    
    public LambdaBase(int arity) {
        this.arity = arity;
    }
    
    @Override
    public final String toString() {
        String s = LambdaRenderer.render(this);
        NullChecks.checkResultNotNull("renderLambdaToString(this)", s);
        return s;
    }
}
