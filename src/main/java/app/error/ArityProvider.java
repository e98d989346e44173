/*
 * Single-method contract for reporting an integer arity, implemented by LambdaBase.
 */
package app.error;

public interface ArityProvider {
    int getArity();
}
