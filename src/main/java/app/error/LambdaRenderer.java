// Stand-in for outside code: the Kotlin runtime's lambda rendering (kotlin.jvm.internal.Reflection.renderLambdaToString).
package app.error;

public final class LambdaRenderer {

    private LambdaRenderer() {
    }

    /** The lambda's function type, e.g. "Function1<java.lang.String, kotlin.Unit>". */
    public static String render(LambdaBase lambda) {
        String text = lambda.getClass().getGenericInterfaces()[0].toString();
        String prefix = "kotlin.jvm.functions.";
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
