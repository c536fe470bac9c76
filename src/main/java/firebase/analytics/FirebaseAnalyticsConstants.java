/*
 * Declares an empty final class that holds no members or behavior.
 */
package firebase.analytics;

public final class FirebaseAnalyticsConstants {}
