/*
 * Both static methods have empty bodies, so calling them has no effect.
 */
package app.tracking2;

public class LogHelper {

    public static void check(boolean condition, String message) {
    }

    public static void report(String message) {
    }
}
