package app.sdk;

/**
 * An extension a host hands to the SDK through SdkCore.setSdkExtension; the SDK only keeps it.
 */
public interface SdkExtension {
}
