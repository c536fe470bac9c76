package app.tracking2;

/**
 * Both methods have empty bodies; calls have no effect.
 */
public class LogHelper {

    public static void configure(boolean enable, String token) {
    }

    public static void report(String message) {
    }
}
