// Stand-in for outside code: the Kotlin runtime's class-based declaration container
// (kotlin.jvm.internal.ClassBasedDeclarationContainer).
package app.error;

public interface KClassLike {
    Class getJavaClass();
}
