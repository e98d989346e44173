package env;

/**
 * Extra information bound to a code (CodeBinding). The code list carries none yet.
 */
public final class CodeInfo {
}
