/*
 * Wraps a Java Class as a KClassLike, deriving equality and hash code from the wrapped class and
 * appending a fixed note in toString.
 */
package app.error;

public final class KotlinClassReference implements KClassLike {
    public final Class jClass;
    
    public KotlinClassReference(Class jClass) {
        NullChecks.checkParameterNotNull("jClass", jClass);
        this.jClass = jClass;
    }
    
    @Override
    public final Class getJavaClass() {
        return this.jClass;
    }
    
    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so comparing against null returns false before areEqual is
        // reached.
        return other instanceof KotlinClassReference && NullChecks.areEqual(this.jClass, ((KotlinClassReference) other).jClass);
    }
    
    @Override
    public final int hashCode() {
        return this.jClass.hashCode();
    }
    
    @Override
    public final String toString() {
        return jClass.toString() + " (Kotlin reflection is not available)";
    }
}
