/*
 * Names four game outcomes, each with a lowercase text form, and parses text back to an outcome.
 */
package sdk.event;

public enum GameResult {
    UNCOMPLETED("uncompleted"),
    SUCCESS("success"),
    FAIL("fail"),
    SKIP("skip");

    public final String gameResult;

    GameResult(String gameResult) {
        this.gameResult = gameResult;
    }

    public static GameResult fromString(String text) {
        for (GameResult a : GameResult.values()) {
            // Case is ignored, so "Success" gives SUCCESS; null or unknown text throws.
            if (a.gameResult.equalsIgnoreCase(text)) {
                return a;
            }
        }
        throw new IllegalArgumentException("Unknown result: " + text);
    }
}
