/*
 * Holds only a private constructor and an empty prepare call, so nothing runs here.
 */
package apilevels;

/**
 * Compiler-made marker for code that needs API 26; it has nothing to do.
 */
public final class Api26 {
    private Api26() {
    }

    public static void prepare() {
    }
}
